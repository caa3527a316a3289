/*
 * Fixed strings shared by the config center: a log tag, database keys for data and version,
 * platform and SDK labels, two key names and the SSO base address.
 */
package com.youzan.mobile.config.constant

internal class ConfigConstants {
    companion object {
        val TAG = "ConfigCenter"
        val DB_KEY_CONFIG_DATA = "ebiz_config_center_data"
        val DB_KEY_CONFIG_VERSION = "ebiz_config_center_version"
        val OS = "Android"
        val SDK_VERSION = "1.7.0"
        val MOBILE_KEY = "uuid"
        val EXTRAS_KEY = "extras"
        val SSO_URL = "https://uic.vendor.example/sso/"
    }
}
