/*
 * Handles the "doAction-O" bridge call when its params carry action "copy". It puts the "content"
 * field on the clipboard as plain text and shows a success toast. JsDoActionBackCall shares the
 * same method name, and each handler checks "action" and returns false when the action is not its
 * own.
 */
package com.youzan.mobile.support.impl.web.web.wsc

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import com.youzan.jsbridge.method.JsMethodCompat
import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsBridgeCall
import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsMethod
import com.youzan.mobile.ebizcore.support.web.utils.JsGsonUtils
import com.youzan.mobile.ebizcore.support.web.web.IWebViewHolder
import com.youzan.mobile.support.impl.web.R

/**
 * Description: 处理Js Bridge调用复制文本到粘贴板
 */

class JsDoActionCopyCall : IJsBridgeCall {

    override fun method(): String {
        return "doAction-O"
    }

    /**
     * A null context returns before anything is copied or shown. The "textMessage" label only
     * describes the clip and is not what gets pasted.
     */
    private fun copyToClipboard(context: Context?, text: String) {
        if (context == null) {
            return
        }
        val clip = ClipData.newPlainText("textMessage", text)
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(clip)
        //toast pop up text
        Toast.makeText(context, R.string.ebiz_support_default_web_copy_to_clipboard_success, Toast.LENGTH_SHORT).show()
    }

    override fun onJsAction(webView: IWebViewHolder, jsMethodData: IJsMethod?): Boolean {
        (jsMethodData?.getJsMethodObject() as? JsMethodCompat)?.let {
            val data = it.params
            val json = JsGsonUtils.stringToJsonObject(data)
            val action = JsGsonUtils.getString(json, "action", "")
            if (action == "copy") {
                val context = webView.getContext()
                if (context != null) {
                    // If "content" is missing, the default "" is copied, so the clipboard ends up
                    // holding an empty string.
                    copyToClipboard(context, JsGsonUtils.getString(json, "content", ""))
                }
                // True is returned even when the context is null and nothing is copied, so the
                // call is still treated as handled.
                return true
            }
        }
        return false
    }

}
