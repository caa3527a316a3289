/*
 * Shares one replaceable Gson instance, exposed to Java as a static property.
 */
package com.youzan.mobile.remote.adapter

import com.google.gson.Gson

object BifrostGsonSingleton {
  @JvmStatic
  var bifrostGson = Gson()
}
