/*
 * Token record whose JSON keys come from the Gson SerializedName annotations.
 */
package com.youzan.mobile.push

import com.google.gson.annotations.SerializedName

data class PushToken(
   @SerializedName("device_token") val deviceToken : String,
   @SerializedName("passway") val passway : String,
   @SerializedName("by_notification") val byNotification : Boolean
) {
   override fun toString(): String {
      return "deviceToken: $deviceToken, passway: $passway, byNotification: $byNotification"
   }

   fun toToken(): String {
      // For passway "a", token "t" and byNotification true this gives "a_t_notification". With
      // false it gives "a_t".
      return "$passway" + "_" + deviceToken + if (byNotification) "_" + "notification" else ""
   }
}
