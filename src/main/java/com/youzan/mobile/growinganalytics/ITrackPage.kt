package com.youzan.mobile.growinganalytics

/**
 * 用户自定义处理的页面属性
 */
interface ITrackPage {

    //自定义的页面属性
    fun getTrackParams(): Map<String, String>?

    //页面名称
    fun getPageName(): String?

}
