/*
 * Shows a tablet welcome screen that asks the user to accept the privacy terms. Once the view
 * exists, the title, optional description, button color and body text are filled from
 * YzPrivacyPolicyModule settings, and two bracketed titles in the body become tappable links.
 * Accepting stores a preference flag and either reports agreement at once or first requests the
 * PermUtils permission list, with the answer handled in onRequestPermissionsResult under the same
 * request code. Declining goes straight to the callback's disagree method.
 */
package com.youzan.mobile.privacypolicytool.ui.pad

import com.youzan.mobile.privacypolicytool.constant.PrivacyUrlConstant
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.youzan.mobile.privacypolicytool.R
import com.youzan.mobile.privacypolicytool.YzPrivacyPolicyModule
import com.youzan.mobile.privacypolicytool.ui.PrivacyWebViewActivity
import com.youzan.mobile.privacypolicytool.utils.PermUtils
import com.youzan.mobile.privacypolicytool.utils.PrefUtils
import com.youzan.mobile.zanpermissions.ZanPermissions

class PrivacyWelcomePadFragment : Fragment() {

    /**
     * Runs from onViewCreated, because every requireView lookup here would throw before the view
     * is inflated. The custom description and button color are applied only when set; otherwise
     * the layout defaults stay.
     */
    private fun initViews() {

        val privacyTitle = requireView().findViewById<TextView>(R.id.tv_title)
        // The string resource is used as a format pattern that receives the app name.
        val welcomeTitle = String.format(
            getString(R.string.privacy_sdk_privacy_welcome),
            YzPrivacyPolicyModule.yzAppName
        )
        privacyTitle.text = welcomeTitle

        val appDescription = YzPrivacyPolicyModule.yzCustomInfo?.appDescription
        if (!TextUtils.isEmpty(appDescription)) {
            val secTitle = requireView().findViewById<TextView>(R.id.tv_sec_title)
            secTitle.text = YzPrivacyPolicyModule.yzCustomInfo?.appDescription
        }
        YzPrivacyPolicyModule.yzCustomInfo?.appButtonColor?.let {
            val btnAllow = requireView().findViewById<TextView>(R.id.btn_allow)
            btnAllow.setBackgroundColor(it)
        }
        setupPrivacyContent()
        setupButtonListeners()
    }

    private fun setupPrivacyContent() {
        var sStartStr: SpannableString? = null

        val str = context?.getString(R.string.privacy_sdk_privacy_main_content)
        sStartStr = SpannableString(str)

        // The default body text is replaced by the custom privacy content only when that content
        // is non-empty.
        if (!TextUtils.isEmpty(YzPrivacyPolicyModule.yzCustomInfo?.appPrivacyContent)) {
            sStartStr = SpannableString(YzPrivacyPolicyModule.yzCustomInfo?.appPrivacyContent)
        }
        // indexOf finds only the first occurrence. Adding 6 covers the bracketed title including
        // both brackets. A missing title gives -1 (end 5), which the guards below skip.
        val philosophyStart = sStartStr.indexOf("《隐私政策》")
        val philosophyEnd = philosophyStart + 6

        val userProtocolStart = sStartStr.indexOf("《用户协议》")
        val userProtocolEnd = userProtocolStart + 6

        val checkTextView = MyCheckTextView(context!!, PrivacyUrlConstant.PRIVACY_URL)
        val userProtocolView = MyCheckTextView(context!!, PrivacyUrlConstant.AGREEMENT_URL)

        // custom content may lack either title
        if (philosophyStart >= 0) {
            sStartStr.setSpan(
                checkTextView,
                philosophyStart, philosophyEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        if (userProtocolStart >= 0) {
            sStartStr.setSpan(
                userProtocolView,
                userProtocolStart, userProtocolEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        // LinkMovementMethod is needed for ClickableSpan taps to fire, and the transparent
        // highlight hides the tap highlight.
        requireView().findViewById<TextView>(R.id.tv_main_content).text = sStartStr
        requireView().findViewById<TextView>(R.id.tv_main_content).movementMethod =
            LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.tv_main_content).highlightColor = Color.TRANSPARENT
    }

    // 按钮监听
    private fun setupButtonListeners() {
        requireView().findViewById<TextView>(R.id.btn_allow).setOnClickListener {
            // When the fragment is detached, activity is null and the tap does nothing.
            activity?.let {
                agreePrivacyPolicy(it,permissionRequestCode)
            }
        }

        requireView().findViewById<TextView>(R.id.btn_not_allow).setOnClickListener {
            // No agreement flag is written on this path.
            YzPrivacyPolicyModule.yzPrivacyPolicyInterface?.disagreePrivacyPolicy(activity)
        }
    }

    /**
     * Called by link spans only when no extra interface is registered.
     */
    fun jumpToWebView(url:String){
        val intent = Intent(activity, PrivacyWebViewActivity::class.java)
        intent.putExtra("webview_link_url", url)
        startActivity(intent)
    }

    /**
     * Span for one policy link; the constructor context is used only to look up the link color.
     */
    inner class MyCheckTextView(private val context: Context, url: String) : ClickableSpan() {
        private var linkUrl = ""

        init {
            linkUrl = url
        }

        /**
         * A registered extra interface takes over link handling entirely, so the fragment's own
         * web activity opens only when none is set.
         */
        override fun onClick(widget: View) {

            if (null != YzPrivacyPolicyModule.yzPrivacyPolicyExtraInterface) {
                YzPrivacyPolicyModule.yzPrivacyPolicyExtraInterface?.jumpToWebView(linkUrl)

            } else {
                this@PrivacyWelcomePadFragment.jumpToWebView(linkUrl)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Recolors the link and turns off the underline that the default ClickableSpan drawing
            // applies.
            ds.color = context.resources.getColor(R.color.yzwidget_base_dsb4)
            ds.isUnderlineText = false
        }
    }

    /**
     * Shared by the permission request and the result check, so both paths match on this one
     * value.
     */
    private val permissionRequestCode = 10001

    private fun agreePrivacyPolicy(mActivity:Activity,requestCode:Int) {
        // The agreement flag is stored before any permission check, so it stays set even if
        // permissions are later refused.
        PrefUtils.defaultPrefs(mActivity).edit().putBoolean("AGREE_PRIVACY_POLICY_MARK", true).apply()
        if (ZanPermissions.hasPermissions(
                mActivity, *PermUtils.getPermissionList().toTypedArray()
            )
        ) {
            YzPrivacyPolicyModule.yzPrivacyPolicyInterface?.agreePrivacyPolicy(mActivity)
        } else {
            // The request is made through the fragment, so its result arrives in this fragment's
            // onRequestPermissionsResult.
            ZanPermissions.requestPermissions(
                this, requestCode,
                *PermUtils.getPermissionList().toTypedArray()
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.privacy_sdk_fragment_privacy_pad_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array calls neither callback. Every entry must be granted: for example,
        // three results with two granted lead to refuseAndroidRequestPerm.
        if (requestCode == permissionRequestCode) {
            val grantResultSize = grantResults.size
            if (grantResultSize != 0) {
                val permGrantedCount = grantResults.count { PackageManager.PERMISSION_GRANTED == it }
                if (permGrantedCount == grantResults.size) {
                    YzPrivacyPolicyModule.yzPrivacyPolicyInterface
                        ?.agreePrivacyPolicy(activity)
                } else {
                    YzPrivacyPolicyModule.yzPrivacyPolicyInterface
                        ?.refuseAndroidRequestPerm(activity)
                }
            }
        }
    }
}
