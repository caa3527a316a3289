/*
 * Holds optional text and appearance settings, mostly colors and drawables that stay null until
 * assigned. It also has two settings with defaults: the asset file name read for privacy text and
 * a boolean that starts as true.
 */
package com.youzan.mobile.privacypolicytool.data

import android.graphics.drawable.Drawable

/**
 * 用于权限可视化封装的中间model
 *
 */
class PrivacyPolicyInfoModel {
    /**
     * APP描述语
     */
    var appDescription: String? = null

    /**
     * APP隐私政策文案
     */
    var appPrivacyContent: String? = null


    //region可视化类标志位
    /**
     * 渐变色按钮颜色
     */
    var appButtonColor: Int? = null
    /**
     * 渐变色背景
     */
    var appButtonDrawable: Drawable? = null
    /**
     * 取消背景
     */
    var appCancelButtonDrawable: Drawable? = null
    /**
     * 首页顶部设置颜色
     */
    var appNavBarColor: Int? = null
    /**
     * The nav bar title color is kept as a String, while appNavBarColor is an Int.
     */
    var appNavBarTitleColor: String? = null
    var appNavBarBackDrawable: Drawable? = null
    /**
     * These four drawables have no default, so each stays null until assigned.
     */
    var appSecConfirmButtonDrawable: Drawable? = null
    var appSecConfirmCancelButtonDrawable: Drawable? = null
    var appPermListConfirmButtonDrawable: Drawable? = null
    var appPermListConfirmCancelButtonDrawable: Drawable? = null
    //endregion

    /**
     * 标志APP隐私配置文案使用sdk内文件还是用户自定义文件，默认使用sdk内privacy_sdk_config.json,通用文件
     */
    var appUseCustomPrivacyAssets: String = "privacy_sdk_config.json"

    /**
     * 标志是否需要过滤隐私政策页面的权限描述项目
     */
    var appIgnorePermissionInPrivacyPage = true
}
