/*
 * Holds app identifier keys as compile-time string constants in a companion object, each value
 * equal to its own name.
 */
package com.youzan.mobile.privacypolicytool.constant

class PrivacyAppConstant {
    companion object {
        const val APP_YZK = "APP_YZK"
        const val APP_WSC = "APP_WSC"
        const val APP_WXD = "APP_WXD"
        const val APP_MARS = "APP_MARS"
        const val APP_RETAIL = "APP_RETAIL"
        const val APP_YZ_BEAUTY = "APP_YZ_BEAUTY"

        const val APP_RETAIL_HD = "APP_RETAIL_HD"
    }
}
