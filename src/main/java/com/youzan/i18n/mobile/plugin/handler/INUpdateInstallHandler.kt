/*
 * Serves installAppUpdate. The update action first unregisters any UpdateEventCenter listener
 * under TAG_DOWNLOAD. It then opens the app's own store listing through a market view intent and
 * replies success, or replies with a request error when no activity can handle it. updateCancel
 * only unregisters that tag and replies success; other or missing actions get notImplemented.
 */
package com.youzan.i18n.mobile.plugin.handler

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.youzan.apub.updatelib.UpdateEventCenter
import com.youzan.i18n.mobile.plugin.base.INBaseMethodHandler
import com.youzan.i18n.mobile.plugin.base.jsonError
import com.youzan.i18n.mobile.plugin.base.jsonSuccess
import com.youzan.i18n.mobile.plugin.protocol.INChannelResult
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 安装 app 更新包
 *
 * params:
 *  action 安装的类型
 *      update 从商店更新
 *      updateCancel 取消更新的下载
 *  data
 *  locale
 * result:
 *  success
 */
class INUpdateInstallHandler(context: Context) : INBaseMethodHandler(context) {

    override fun getMethodName(): String {
        return "installAppUpdate"
    }

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val type: String = call.argument(ARGUMENT_KEY_ACTION) ?: return result.notImplemented()
        when (type) {
            ARGUMENT_ACTION_UPDATE -> {
                val data: String? = call.argument(ARGUMENT_EXTRA_DATA)
                val locale: String? = call.argument(ARGUMENT_EXTRA_LOCALE)
                openMarketForUpdate(result, data, locale)
            }
            ARGUMENT_ACTION_UPDATE_CANCEL -> {
                onUpdateCancelled(result, true)
            }
            else -> result.notImplemented()
        }
    }

    private fun openMarketForUpdate(result: MethodChannel.Result, data: String?, locale: String?) {
        onUpdateCancelled()
        try {
            context.startActivity(Intent().apply {
                action = Intent.ACTION_VIEW
                // The listing URI is built from the application context's package name, so it
                // points at the running app itself.
                this.data = Uri.parse("market://details?id=${context.applicationContext.packageName}")
                // Needed because context may not be an Activity, and starting an activity from a
                // non-Activity context requires this flag.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        } catch (e: ActivityNotFoundException) {
            // Returns after the error so the success reply below is not also sent, since a result
            // must be answered only once.
            result.jsonError(INChannelResult.requestError())
            return
        }
        result.jsonSuccess(INChannelResult.success())
    }

    /**
     * Always unregisters TAG_DOWNLOAD, and replies success only when finished is true, as the
     * updateCancel path passes; openMarketForUpdate uses the defaults and replies on its own.
     */
    private fun onUpdateCancelled(result: MethodChannel.Result? = null, finished: Boolean? = false) {
        UpdateEventCenter.get().cancelRegisterByTag(context, TAG_DOWNLOAD)
        if (finished == true) {
            result?.jsonSuccess(INChannelResult.success())
        }
    }

    companion object {

        const val TAG = "INUpdateInstallHandler"

        const val ARGUMENT_KEY_ACTION = "action"
        const val ARGUMENT_ACTION_UPDATE = "update"
        const val ARGUMENT_ACTION_UPDATE_CANCEL = "updateCancel"

        const val ARGUMENT_EXTRA_DATA = "data"
        const val ARGUMENT_EXTRA_LOCALE = "locale"

        const val TAG_DOWNLOAD = "INUpdateInstallDownloadTag"

    }
}
