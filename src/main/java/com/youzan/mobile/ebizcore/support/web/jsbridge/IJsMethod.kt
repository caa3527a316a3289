/*
 * Describes one JavaScript call into native code: its method name, callback id and payload, whole
 * or read by key.
 */
package com.youzan.mobile.ebizcore.support.web.jsbridge

/**
 * JavaScript 调用 Native 方法
 */
interface IJsMethod  {
    fun methodName():String
    fun callbackId():String
    fun jsData():Any?
    fun getJsDataValueByKey(key:String?):String?
    fun getJsMethodObject():Any?
}
