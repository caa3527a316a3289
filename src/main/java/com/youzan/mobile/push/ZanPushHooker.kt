/*
 * Process-wide holder for a client id and an app version. Both start as null and read back null
 * until their setter runs.
 */
package com.youzan.mobile.push

object ZanPushHooker {
   private var clientId : String? = null
   private var appVersion : String? = null

   fun getAppVersion() : String? {
      return this.appVersion
   }

   fun getClientId() : String? {
      return this.clientId
   }

   fun setAppVersion(version : String) {
      this.appVersion = version
   }

   fun setClientId(clientId : String) {
      this.clientId = clientId
   }
}
