/*
 * Serves checkAppUpdate by running the update library's check and forwarding its outcome to
 * Flutter. The check action registers a listener under TAG_CHECK with UpdateEventCenter and then
 * starts UpdateManager's check. The listener callback that fires replies on the saved result and
 * unregisters the tag. checkCancel unregisters the same tag and replies success, and any other or
 * missing action gets notImplemented.
 */
package com.youzan.i18n.mobile.plugin.handler

import android.content.Context
import com.youzan.apub.updatelib.UpdateEventCenter
import com.youzan.apub.updatelib.UpdateListener
import com.youzan.apub.updatelib.UpdateManager
import com.youzan.i18n.mobile.plugin.base.INBaseMethodHandler
import com.youzan.i18n.mobile.plugin.base.jsonError
import com.youzan.i18n.mobile.plugin.base.jsonSuccess
import com.youzan.i18n.mobile.plugin.protocol.INChannelResult
import com.youzan.i18n.mobile.plugin.protocol.INCheckUpdateResult
import com.youzan.i18n.mobile.utils.INLogUtil
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 查询 app 更新信息
 *
 * params:
 *  action 查询的类型
 *    payloads:
 *      check 检查更新信息
 *      checkCancel 取消检查更新信息
 * result:
 *  success
 */
class INUpdateCheckHandler(context: Context) : INBaseMethodHandler(context) {

    override fun getMethodName(): String {
        return "checkAppUpdate"
    }

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A missing action returns notImplemented straight from the elvis, so the when below never
        // runs.
        val type: String = call.argument(ARGUMENT_KEY_ACTION) ?: return result.notImplemented()
        when (type) {
            ARGUMENT_ACTION_CHECK -> {
                startUpdateCheck(result)
            }
            ARGUMENT_ACTION_CHECK_CANCEL -> {
                onCheckFinished(result, true)
            }
            else -> result.notImplemented()
        }
    }

    private fun startUpdateCheck(result: MethodChannel.Result) {
        // Unregisters any listener still held under TAG_CHECK from an earlier check before
        // registering the new one, so only the newest call's listener stays registered under the
        // tag.
        onCheckFinished()
        UpdateEventCenter
                .get()
                .registerCheckResult(context, object : UpdateListener {
                    override fun noUpdate() {
                        result.jsonSuccess(INChannelResult.success(INCheckUpdateResult.noUpdate()))
                        onCheckFinished()
                    }

                    override fun hasNewVersionForPage(packageId: Int,
                                                      description: String?,
                                                      fileUrl: String?,
                                                      version: String?,
                                                      updateType: Int,
                                                      pageName: String?) {
                        result.jsonSuccess(INChannelResult.success(INCheckUpdateResult.noUpdate()))
                        onCheckFinished()
                    }

                    override fun hasNewVersion(packageId: Int,
                                               description: String?,
                                               fileUrl: String?,
                                               version: String?,
                                               updateType: Int) {
                        // An updateType equal to 1 is passed as true for the last hasUpdate flag;
                        // any other value, e.g. 0 or 2, passes false.
                        result.jsonSuccess(INChannelResult.success(
                                INCheckUpdateResult.hasUpdate(packageId, description, fileUrl, version, updateType == 1)
                        ))
                        onCheckFinished()
                    }

                    // Failures are logged with the throwable's message, which prints null when t
                    // or its message is null, and are answered with a request error.
                    override fun onError(t: Throwable?) {
                        INLogUtil.d("$TAG: checkUpdate onError: ${t?.message}")
                        result.jsonError(INChannelResult.requestError())
                        onCheckFinished()
                    }
                }, TAG_CHECK)
        // Started only after the listener is registered, so the listener is in place before the
        // library can report a result.
        UpdateManager.get().checkByCusUi()
    }

    /**
     * Always unregisters the TAG_CHECK listener. Only when finished is true, as on the checkCancel
     * path, does it also reply success on the given result. The listener callbacks use the
     * defaults, so they unregister without sending a second reply.
     */
    private fun onCheckFinished(result: MethodChannel.Result? = null, finished: Boolean? = false) {
        UpdateEventCenter.get().cancelRegisterByTag(context, TAG_CHECK)
        if (finished == true) {
            result?.jsonSuccess(INChannelResult.success())
        }
    }

    companion object {

        const val TAG = "INUpdateCheckHandler"

        /**
         * Key under which the check listener is registered and later cancelled.
         */
        const val TAG_CHECK = "INCheckUpdateTag"

        const val ARGUMENT_KEY_ACTION = "action"
        const val ARGUMENT_ACTION_CHECK = "check"
        const val ARGUMENT_ACTION_CHECK_CANCEL = "checkCancel"

    }
}
