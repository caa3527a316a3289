/*
 * String constants that name the scene of a push token upload, plus an annotation kept at runtime
 * for marking scene parameters.
 */
package com.youzan.mobile.push

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
annotation class PushTokenUploadScene {
    companion object {
        const val AppLaunch = "appLaunch"
        const val HomePage = "homePage"
        const val ChooseShop = "chooseShop"
        const val SettingUpdate = "settingUpdate"
    }
}
