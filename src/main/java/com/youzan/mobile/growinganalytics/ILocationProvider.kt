package com.youzan.mobile.growinganalytics

import android.content.Context

interface ILocationProvider {

  /**
   * Results come back through Callback; longitude and latitude are nullable strings.
   */
  interface Callback {
    /**
     *
     * @param lng 经度
     * @param lat 纬度
     */
    fun onLocationResult(lng: String?, lat: String?)
  }

  /**
   * 返回当前地理位置信息
   */
  fun getLocation(context: Context?, callback: Callback?)
}
