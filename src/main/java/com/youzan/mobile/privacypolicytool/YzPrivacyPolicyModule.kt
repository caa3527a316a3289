/*
 * Acts as the global entry point of the privacy-policy tool. It keeps settings and host callbacks
 * in mutable fields, and forwards dialog work to YzPrivacyPolicyUpdateModule, permission requests
 * to PermUtils and remote configuration to ConfigCenter. Call init first: app stays null until
 * then, and the members that read app return false or do nothing. Agreement is read as a boolean
 * from default preferences under AGREE_PRIVACY_POLICY_MARK. Each dialog entry point stores its
 * callback before delegating, so the field holds the latest one passed in.
 */
package com.youzan.mobile.privacypolicytool

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.youzan.mobile.config.ConfigCenter
import com.youzan.mobile.ebizcore.support.CoreSupport
import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsBridgeSupport
import com.youzan.mobile.ebizcore.support.web.web.IWebSupport
import com.youzan.mobile.privacypolicytool.constant.PrivacyUrlConstant
import com.youzan.mobile.privacypolicytool.data.PrivacyPolicyInfoModel
import com.youzan.mobile.privacypolicytool.ui.YzPrivacyPolicyUpdateModule
import com.youzan.mobile.privacypolicytool.utils.LanguageJsonParseUtil
import com.youzan.mobile.privacypolicytool.utils.PermUtils
import com.youzan.mobile.privacypolicytool.utils.PrefUtils
import com.youzan.mobile.support.impl.web.jsbridge.JsBridgeSupportImpl
import com.youzan.mobile.support.impl.web.web.WebSupportImpl

object YzPrivacyPolicyModule {
    var yzAppName: String? = ""
    var yzCustomInfo: PrivacyPolicyInfoModel? = null
    var yzPrivacyPolicyInterface: PrivacyPolicyInterface? = null
    var yzPrivacyPolicyExtraInterface: PrivacyPolicyExtraInterface? = null
    var yzPrivacyPolicyUpdateInterface: PrivacyPolicyUpdateInterface? = null
    var yzPrivacyPolicySecInterface: PrivacyPolicySecConfirmInterface? = null
    var yzPermissions: List<String>? = null
    var yzFirstPermissions: List<String>? = null
    var yzPrivacyPolicyMultiLanguageInterface: PrivacyPolicyMultiLanguageInterface? = null

    var app: Application? = null

    fun getUpdatePrivacyPolicy(
        context: Context?,
        fragment: Fragment?,
        updateInterface: PrivacyPolicyUpdateInterface
    ) {
        // Returns before storing the callback, so a null context or fragment shows nothing and
        // keeps any earlier interface.
        if (context == null || fragment == null) return
        // Stored before delegating, so the field already holds this callback while the update
        // module runs.
        this.yzPrivacyPolicyUpdateInterface = updateInterface
        YzPrivacyPolicyUpdateModule.getNeedUpdatePrivacyPolicy(context, fragment)
    }

    /**
     * 隐私政策判定工具，如果需要自己判断当前是否已同意隐私政策，可调用该方法
     * 根据sp中是否记录隐私条款同意标志位返回结果，未设置application时返回false
     */
    fun hasAgreePrivacyPolicy() = app?.let {
        // A missing key defaults to false, so a fresh install reads as not agreed. With app null,
        // the elvis operator also yields false.
        PrefUtils.defaultPrefs(it).getBoolean(PrivacyUrlConstant.AGREE_PRIVACY_POLICY_MARK, false)
    } ?: false

    /**
     * 第一次权限请求判定工具，如果需要自己判断是不是第一次请求权限，可调用该方法
     */
    fun hasAllowFirstRequestPerms(activity: Activity) =
        PermUtils.hasAllowFirstRequestPerms(activity)

    /**
     * 初始化
     * @param application 调用者application
     * @param appName 宿主app名称
     * @param permissions 定义宿主app所需权限
     * @param firstRequestPermissions 定义宿主app所需首次全量请求权限
     */
    fun init(
        application: Application,
        appName: String,
        permissions: List<String>,
        firstRequestPermissions: List<String>
    ) {
        app = application
        this.yzAppName = appName
        this.yzPermissions = permissions
        this.yzFirstPermissions = firstRequestPermissions

        // Registers the bundled implementation only when none exists. A host that registered its
        // own first keeps it, and a repeated init replaces nothing.
        if (CoreSupport.getSupport(IJsBridgeSupport::class.java) == null) {
            CoreSupport.registerSupport(IJsBridgeSupport::class.java, JsBridgeSupportImpl)
        }
        if (CoreSupport.getSupport(IWebSupport::class.java) == null) {
            CoreSupport.registerSupport(IWebSupport::class.java, WebSupportImpl)
        }
    }

    /**
     * The URL is PRIVACY_URL unless the multi-language JSON parses to a non-empty
     * privacyPolicyUrl. A null interface, null or empty JSON, or a parse giving an empty URL all
     * leave url at PRIVACY_URL.
     */
    fun jumpToPrivacyPolicyPage() {
        val languageJson = yzPrivacyPolicyMultiLanguageInterface?.getLanguageJson()
        var url = PrivacyUrlConstant.PRIVACY_URL
        if (!languageJson.isNullOrEmpty()) {
            val multiData = LanguageJsonParseUtil.parseLanguageFromJson(languageJson)
            if (!TextUtils.isEmpty(multiData?.privacyPolicyUrl)) {
                // The isEmpty check above means multiData and its URL are non-null here, so the !!
                // does not throw.
                url = multiData?.privacyPolicyUrl!!
            }
        }
        val intent = Intent()
        // Limits resolution to the host's own package. With app null the package is null, and
        // startActivity is skipped because it is also called through app?.
        intent.setPackage(app?.packageName)
        intent.data = Uri.parse("yz://privacy/web_view")
        // NEW_TASK is needed because the start comes from an Application context, which has no
        // task of its own.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The chosen URL travels under the webview_link_url key.
        intent.putExtra("webview_link_url", url)
        app?.startActivity(intent)
    }

    /**
     * 进行权限首次申请
     * @param activity 调用者activity
     * @param requestCode 权限申请返回码，请使用者根据自身需求定义，需要唯一
     */
    fun requestFirstRequestPerms(activity: Activity, requestCode: Int) {
        PermUtils.requestFirstRequestPerms(activity, requestCode)
    }

    /**
     * 自定义隐私条款所需弹窗信息，可选。
     */
    fun setCustomInfo(info: PrivacyPolicyInfoModel) {
        // Replaces any earlier info; nothing here resets it to null.
        yzCustomInfo = info
    }

    /**
     * 配置资源获取所需基础配置
     *
     * @param clientId 客户端的ID
     * @param clientSecret 客户端的密钥
     *
     */
    fun setPrivacyPolicyConfig(clientId: String, clientSecret: String) {
        // The local copy lets the null check smart-cast the mutable property. Before init, this
        // call does nothing and the client ID and secret are dropped.
        val application = app
        if (application != null) {
            ConfigCenter.init(application)
                .setConfigKey("PrivacyPolicyTool",
                    "1.0.0",
                    "",
                    clientId,
                    clientSecret,
                    null)
        }
    }

    /**
     * 自定义二次弹窗，可选，如果宿主app有此需求可以使用
     * @param context 调用者context
     * @param fragmentManager 调用者fragmentManager
     */
    fun showSecondConfirmDialog(
        context: Context?,
        fragmentManager: FragmentManager?,
        secConfirmInterface: PrivacyPolicySecConfirmInterface
    ) {
        // As in getUpdatePrivacyPolicy, a null argument shows no dialog and leaves the stored
        // interface unchanged.
        if (context == null || fragmentManager == null) return
        this.yzPrivacyPolicySecInterface = secConfirmInterface
        YzPrivacyPolicyUpdateModule.showPermissionRefuseDialog(context, fragmentManager)
    }

    /**
     * 隐私政策判定工具，如果需要自己判断当前是否已同意隐私政策，可调用该方法
     * 仅从sp中是否记录隐私条款同意标志位返回结果，不判定用户隐私条款是否发生变更
     */
    fun hasAgreePrivacyPolicy(context: Context): Boolean {
        // Unlike the no-argument overload, this reads through the given context, so it works
        // before init has set app.
        return PrefUtils.defaultPrefs(context)
            .getBoolean(PrivacyUrlConstant.AGREE_PRIVACY_POLICY_MARK, false)
    }

    /**
     * 自定义隐私条款回调接口，可选。
     * agreePrivacyPolicy 认同隐私条款点击回调
     * disagreePrivacyPolicy 不同意隐私条款点击回调
     * onActivityBackPressed 阻止activity返回按钮
     */
    interface PrivacyPolicyInterface {
        fun agreePrivacyPolicy(activity: Activity?)
        fun disagreePrivacyPolicy(activity: Activity?)
        fun onActivityBackPressed(activity: Activity?)
        fun refuseAndroidRequestPerm(activity: Activity?)
    }

    /**
     * 提供给用户可选拦截操作
     *
     * jumpToWebView 拦截跳转tab，使用者可自行完成跳转
     */
    interface PrivacyPolicyExtraInterface {
        fun jumpToWebView(url: String)
    }

    /**
     * 隐私条款更新回调
     *
     * disagreeUpdatePrivacyClickListener 弹窗中不同意按钮点击事件接口
     */
    interface PrivacyPolicyUpdateInterface{
        fun disagreeUpdatePrivacyClickListener()
    }

    /**
     * 自定义二次弹窗回调
     *
     * agreeClick 同意按钮点击事件回调
     * refuseClick 不同意按钮点击事件回调
     */
    interface PrivacyPolicySecConfirmInterface {
        fun agreeClick()
        fun refuseClick()
    }

    /**
     * 多语言支持
     *
     * getLanguageJson 获取多语言配置、数据等json格式字符串
     */
    interface PrivacyPolicyMultiLanguageInterface {
        /**
         * A null or empty result makes jumpToPrivacyPolicyPage fall back to PRIVACY_URL.
         */
        fun getLanguageJson(): String?
    }
}
