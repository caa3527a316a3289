/*
 * Mutable holder for one module's config-center settings; the string fields start empty, while
 * mobile and extras start null.
 */
package com.youzan.mobile.config.model

class ModuleConfigCenter {
    var configKey: String = ""
    var moduleVersion: String = ""
    var clientId: String = ""
    var clientSecret: String = ""
    var localFileName: String = ""
    var mobile: String? = null  //当前手机的phone || uuid
    var extras: String? = null //业务专属配置信息
}
