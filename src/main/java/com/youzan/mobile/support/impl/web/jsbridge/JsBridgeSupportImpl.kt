/*
 * Keeps two registries of JS-to-native handlers, custom and default, each keyed by handler class,
 * and subscribes them on a web view's bridge manager. The two register methods fill the maps.
 * applyJsToWebView groups every handler by its method name and subscribes one subscriber per name.
 * Each incoming call runs two passes: custom handlers first, then defaults, each pass stopping at
 * the first handler that returns true. Names ending in "-O" use the compat subscriber and wrapper.
 * The grouping is built once per applyJsToWebView call, so handlers registered later do not reach
 * web views that were already set up.
 */
package com.youzan.mobile.support.impl.web.jsbridge

import com.google.gson.JsonObject
import com.youzan.jsbridge.method.JsMethod
import com.youzan.jsbridge.method.JsMethodCompat
import com.youzan.jsbridge.subscriber.MethodSubscriber
import com.youzan.jsbridge.subscriber.MethodSubscriberCompat
import com.youzan.jsbridge.util.JsonDataUtil
import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsBridgeCall
import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsBridgeSupport
import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsMethod
import com.youzan.mobile.ebizcore.support.web.utils.JsGsonUtils
import com.youzan.mobile.ebizcore.support.web.web.IWebViewHolder
import com.youzan.mobile.support.impl.web.utils.WebLog
import com.youzan.systemweb.YZBaseWebView

object JsBridgeSupportImpl: IJsBridgeSupport {
    /**
     * Keyed by class, so a later instance of the same handler class replaces the earlier one.
     */
    private val jsDefaultCallNativeMap = mutableMapOf<Class<out IJsBridgeCall>, IJsBridgeCall>()

    private val jsCallNativeMethodMap = mutableMapOf<Class<out IJsBridgeCall>, IJsBridgeCall>()

    override fun applyJsToWebView(webviewHolder: IWebViewHolder?) {
        if(webviewHolder == null) return
        // Only the two YZBaseWebView types expose a bridge manager, and any other view type ends
        // the method without subscribing.
        val jsBridgeManager = when (val webView = webviewHolder.getWebView()) {
            is YZBaseWebView -> {
                webView.jsBridgeManager
            }
            is com.youzan.x5web.YZBaseWebView -> {
                webView.jsBridgeManager
            }
            else -> {
                null
            }
        } ?: return

        // Custom handlers are added before defaults, so if a custom and a default handler both
        // return "share", the list for "share" becomes [custom, default].
        val methodActionList: MutableMap<String, MutableList<IJsBridgeCall>> = mutableMapOf()

        jsCallNativeMethodMap.forEach { (_, invoker) ->
            val method = invoker.method()
            if(!methodActionList.containsKey(method)) methodActionList[method] = mutableListOf()
            methodActionList[method]?.add(invoker)
        }

        jsDefaultCallNativeMap.forEach { (_, invoker) ->
            val method = invoker.method()
            if(!methodActionList.containsKey(method)) methodActionList[method] = mutableListOf()
            methodActionList[method]?.add(invoker)
        }

        methodActionList.forEach { (mapMethod, actionList) ->

            if(mapMethod.endsWith("-O")) {
                jsBridgeManager.subscribe(object: MethodSubscriberCompat {
                    override fun onCall(method: JsMethodCompat?) {
                        if(method == null) return

                        loop@ for(jsCall in actionList) {
                            // Whether a handler counts as a default is checked against the map
                            // when the call arrives, not when it was subscribed.
                            if(jsDefaultCallNativeMap.containsKey(jsCall::class.java)) {
                                continue@loop
                            } else {
                                val jsAction = jsCall.onJsAction(webviewHolder, JsMethodCompatWrapper(method))
                                if(jsAction) {
                                    WebLog.d("wsc_web_support", "JsBridge call ${method.getName()}")
                                    break@loop
                                }
                            }
                        }

                        // The default pass runs even when a custom handler already returned true,
                        // so a default handler can still act on the same call.
                        loop@ for(jsCall in actionList) {
                            if(jsDefaultCallNativeMap.containsKey(jsCall::class.java)) {
                                val jsAction = jsCall.onJsAction(webviewHolder, JsMethodCompatWrapper(method))
                                if(jsAction) {
                                    WebLog.d("wsc_web_support", "JsBridge call ${method.getName()}")
                                    break@loop
                                }
                            } else {
                                continue@loop
                            }
                        }
                    }

                    // Strips the "-O" suffix so the bridge sees the bare method name.
                    override fun subscribe() = mapMethod.substringBeforeLast("-O")

                })
            } else {
                jsBridgeManager.subscribe(object: MethodSubscriber {

                    override fun subscribe() = mapMethod.substringBeforeLast("-O")

                    override fun onCall(method: JsMethod?) {
                        if(method == null) return

                        // Same two-pass order as the compat branch, but wrapping the plain
                        // JsMethod.
                        loop@ for(jsCall in actionList) {
                            if(jsDefaultCallNativeMap.containsKey(jsCall::class.java)) {
                                continue@loop
                            } else {
                                val jsAction = jsCall.onJsAction(webviewHolder, JsMethodWrapper(method))
                                if(jsAction) {
                                    WebLog.d("wsc_web_support", "JsBridge call ${method.getName()}")
                                    break@loop
                                }
                            }
                        }

                        // The default pass again runs regardless of what the custom pass returned.
                        loop@ for(jsCall in actionList) {
                            if(jsDefaultCallNativeMap.containsKey(jsCall::class.java)) {

                                val jsAction = jsCall.onJsAction(webviewHolder, JsMethodWrapper(method))

                                if(jsAction) {
                                    WebLog.d("wsc_web_support", "JsBridge call ${method.getName()}")
                                    break@loop
                                }
                            } else {
                                continue@loop
                            }
                        }
                    }
                })
            }
        }
    }

    fun JsMethod.getJsonParams(): JsonObject? {
        // Converts the params to a string map, serialises it to JSON text and parses that back
        // into a JsonObject.
        val map = JsonDataUtil.transferToStringParams(this.params)
        return JsGsonUtils.stringToJsonObject(JsGsonUtils.toJsonString(map))
    }

    override fun registerJsCallNativeMethod(jsCall: IJsBridgeCall?) {
        // Null handlers and empty or whitespace-only method names are rejected with an error log.
        // A valid handler replaces any earlier handler of the same class.
        if(jsCall == null || jsCall.method().isNullOrEmpty() || jsCall.method().isBlank()) {
            WebLog.e("js_bridge_support", "JsBridgeAction must not be null and has a valid method name.")
        } else {
            jsCallNativeMethodMap[jsCall::class.java] = jsCall
        }
    }


    /**
     * register js default call native
     */
    fun registerDefaultJsCall(jsCall: IJsBridgeCall?) {
        val method = jsCall?.method()
        // Uses the same validity rule as registerJsCallNativeMethod but returns silently instead
        // of logging.
        if(jsCall == null || method == null || method.isNullOrEmpty() || method.isBlank()) return
        jsDefaultCallNativeMap[jsCall::class.java] = jsCall
    }


    /**
     * abstract jsBridgeMethod for jsBridgeAction
     */
    private class JsMethodWrapper(private val jsMethod: JsMethod): IJsMethod {
        override fun getJsMethodObject(): Any {
            return jsMethod
        }

        override fun jsData(): Any {
            return jsMethod.getParams()
        }

        override fun callbackId(): String {
            return jsMethod.getCallbackId()
        }

        override fun methodName(): String {
            return jsMethod.getName()
        }

        override fun getJsDataValueByKey(key: String?): String? {
            if(key == null) return null
            // Returns the stringValue of the param under the key, and gives null when the key is
            // absent.
            return jsMethod.getParams()[key]?.stringValue
        }
    }


    /**
     * abstract jsBridgeMethod for jsBridgeAction
     */
    private class JsMethodCompatWrapper(private val jsMethodCompat: JsMethodCompat): IJsMethod {
        override fun getJsMethodObject(): Any {
            return jsMethodCompat
        }

        override fun jsData(): Any {
            return jsMethodCompat.params
        }

        override fun callbackId(): String {
            return jsMethodCompat.callback
        }

        override fun methodName(): String {
            return jsMethodCompat.name
        }

        override fun getJsDataValueByKey(key: String?): String? {
            if(key == null) return null
            // The param text is parsed again on every lookup.
            val jsonObject = JsGsonUtils.stringToJsonObject(
                    jsMethodCompat.getParams())
            // Arrays and objects come back as JSON text, so {"ids":[1,2]} with key "ids" yields
            // "[1,2]". Primitives and missing keys go through getStringAllowNull with a null
            // default.
            return if(jsonObject != null && jsonObject.has(key)) {
                if(jsonObject.get(key).isJsonArray) {
                    jsonObject.get(key).toString()
                } else if(jsonObject.get(key).isJsonObject) {
                    jsonObject.get(key).toString()
                } else {
                    JsGsonUtils.getStringAllowNull(jsonObject, key, null)
                }
            } else {
                JsGsonUtils.getStringAllowNull(jsonObject, key, null)
            }
        }
    }
}
