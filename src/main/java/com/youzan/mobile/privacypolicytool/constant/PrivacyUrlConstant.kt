/*
 * Holds shared compile-time constants: the assets config file name, the preferences key for the
 * agreement flag, and the default policy and agreement URLs.
 */
package com.youzan.mobile.privacypolicytool.constant

class PrivacyUrlConstant {
    companion object {
        const val ASSETS_FILE = "privacy_sdk_config.json"
        /**
         * Both hasAgreePrivacyPolicy overloads read this key, with false as the default.
         */
        const val AGREE_PRIVACY_POLICY_MARK = "AGREE_PRIVACY_POLICY_MARK"
        const val PRIVACY_URL = "https://www.shop-rules.example/intro/rule/detail?alias=132atyi19&pageType=rules"
        const val AGREEMENT_URL = "https://www.shop-rules.example/intro/rule/detail?alias=4f234e2f&pageType=rules"
    }
}
