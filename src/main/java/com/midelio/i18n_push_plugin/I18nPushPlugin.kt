/*
 * Bridges a Flutter method channel to native push setup and handles notification taps delivered
 * through activity intents. Engine attachment stores the application context, the method channel
 * and a shared event channel. Activity attachment then handles the launch intent and registers a
 * listener for later intents. A payload carried by the launch intent is cached instead of being
 * handled at once, and Dart later fetches it with getMessage and removes it with clearMessage.
 */
package com.midelio.i18n_push_plugin

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.annotation.NonNull
import com.midelio.i18n_push_plugin.base.jsonSuccess
import com.midelio.i18n_push_plugin.protocol.INChannelResult
import com.midelio.i18n_push_plugin.protocol.INPluginEventChannel
import com.midelio.i18n_push_plugin.utils.INNotificationUtil
import com.midelio.i18n_push_plugin.utils.INPushUtil
import com.midelio.i18n_push_plugin.utils.INSpUtil
import com.youzan.mobile.push.ZanPush
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.util.Calendar

/** I18nPushPlugin */
class I18nPushPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {

  private lateinit var context:Context
  private lateinit var channel : MethodChannel

  companion object {
   const val METHOD_CHANNEL_NAME="i18n_push_plugin"
   /**
    * Held in the companion so code outside this instance can reach it; it is assigned again on
    * each engine attachment.
    */
   lateinit var eventChannel:INPluginEventChannel
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    val intent=binding.activity.intent
    // The launch intent gets the caching flag, while intents from the listeners below are handled
    // directly as taps.
    handlePushIntent(intent,true)
    binding.addOnNewIntentListener { handlePushIntent(it) }
  }

  override fun onDetachedFromActivityForConfigChanges() {
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    // A new listener is added on each reattachment; nothing here removes the earlier ones.
    binding.addOnNewIntentListener { handlePushIntent(it) }
  }

  override fun onDetachedFromActivity() {
  }
  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
    // Must run before any intent is handled, because handlePushIntent reads this lateinit context.
    context=flutterPluginBinding.applicationContext
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, METHOD_CHANNEL_NAME)
    eventChannel = INPluginEventChannel(flutterPluginBinding.binaryMessenger)
    channel.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }


  @SuppressLint("ApplySharedPref")
  private fun handlePushIntent(intent: Intent, isAppLaunchProcess: Boolean = false): Boolean {
    val pushMessage = intent.getStringExtra("EXTRA_KEY_PUSH_CONTENT")
    // A missing extra and an empty string both count as "no push" and return false.
    return if (TextUtils.isEmpty(pushMessage)) {
      false
    } else {
      pushMessage?.let {
        if (isAppLaunchProcess) {
          //app启动进程中的调用,由于各种拉起，需要先缓存
          INSpUtil.saveMsg(context,it)
        } else {
          INPushUtil.onMessageTap(it)
        }
      }
      true
    }
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    when(call.method){
      "init"-> {
        // Each of the three arguments is asserted non-null, so a call missing any of them throws
        // before the notification channel is created.
        val channelId=call.argument<String>("channelId")!!
        val channelName=call.argument<String>("channelName")!!
        val channelDesc=call.argument<String>("channelDesc")!!
        INNotificationUtil.initChannel(context,  channelId,  channelName,  channelDesc)
        INPushUtil.init(context)
        result.jsonSuccess(INChannelResult.success())
      }
      "getDeviceToken"->{
        // Success is returned immediately, and the token itself arrives on the event channel as
        // DeviceTokenEvent.
        result.jsonSuccess(INChannelResult.success())
        eventChannel.sendResult("DeviceTokenEvent",ZanPush.getDeviceToken())
      }
      "getMessage"->{
        // Returns whatever the launch path cached, which Dart should then clear with clearMessage.
        result.jsonSuccess(INChannelResult.success(INSpUtil.getMsg(context)))
      }
      "clearMessage"->{
        INSpUtil.clearMsg(context)
        result.jsonSuccess(INChannelResult.success())
      }
      "localMessage"->{
        //test
        val oId: Int = Calendar.getInstance().getTimeInMillis().toInt();
        // A missing message falls back to an empty body below.
        val msg=call.argument<String>("message")
        // The id comes from current milliseconds truncated to Int, which keeps only the low 32
        // bits, so it can be negative and changes with each call.
        INNotificationUtil.show(context,oId,
          "我是标题","我是副标题", msg?:"",
          "test_localMessage","{\n" +
            "\"title\": \"订单支付提醒\",\n" +
            "\"params\": \"\",\n" +
            "\"uri\": \"https://admin.example\",\n" +
            "\"content\": \"你的QA-中-示例测试店铺有人下单啦，快去查看吧\",\n" +
            "\"uniqueId\": \"61f20e850c6a2e008a6df1e8\"\n" +
            "}")
        // Success is reported without any confirmation that the notification was shown.
        result.jsonSuccess(INChannelResult.success())
      }
      else -> result.notImplemented()
    }
  }
}
