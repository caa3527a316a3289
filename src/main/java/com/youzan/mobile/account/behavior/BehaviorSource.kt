/*
 * Supplies the country code, phone number, business type, host activity and enable flag that
 * behavior actions read.
 */
package com.youzan.mobile.account.behavior

import androidx.fragment.app.FragmentActivity
import com.youzan.mobile.account.api.AccountBizType

/**
 * 安全风控表象数据的接口：
 * 获取接入业务、界面相关的参数，由实现类提供
 */

interface BehaviorSource {
    fun countryCode(): String
    fun phone(): String
    @AccountBizType
    fun bizType(): Int
    fun getHostActivity(): FragmentActivity
    fun checkEnable(): Boolean
}
