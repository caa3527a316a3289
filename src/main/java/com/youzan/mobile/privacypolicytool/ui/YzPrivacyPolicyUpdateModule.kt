/*
 * Builds and shows the privacy-policy update sheet and the permission sheet, and wires up their
 * links and buttons. getNeedUpdatePrivacyPolicy asks PrivacyPolicyTask whether an update needs
 * consent, and only a true result leads to showUpdateDialog. That method fills an inflated layout
 * from YzPrivacyPolicyModule.yzCustomInfo and ConfigCenter and shows it in a PirvacyActionSheet.
 * Agreeing records consent through agreeNewPrivacyPolicy, and refusing is handed to the host's
 * update interface. Both sheets share bindCommonContent, whose clickable spans open the policy
 * pages.
 */
package com.youzan.mobile.privacypolicytool.ui

import com.youzan.mobile.privacypolicytool.constant.PrivacyUrlConstant
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.youzan.mobile.config.ConfigCenter
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import com.youzan.mobile.privacypolicytool.R
import com.youzan.mobile.privacypolicytool.YzPrivacyPolicyModule
import com.youzan.mobile.privacypolicytool.remote.task.PrivacyPolicyTask
import com.youzan.mobile.privacypolicytool.ui.widget.PirvacyActionSheet

object YzPrivacyPolicyUpdateModule {

    private const val privacy_url =
        PrivacyUrlConstant.PRIVACY_URL
    private const val permission_url =
        PrivacyUrlConstant.AGREEMENT_URL

    /**
     * Clickable span for one policy link. The host's jumpToWebView is used when
     * yzPrivacyPolicyExtraInterface is set, and the built-in PrivacyWebViewActivity otherwise.
     */
    class MyCheckTextView(private val context: Context, private val url: String) :
        ClickableSpan() {

        override fun onClick(widget: View) {
            if (YzPrivacyPolicyModule.yzPrivacyPolicyExtraInterface != null) {
                YzPrivacyPolicyModule.yzPrivacyPolicyExtraInterface?.jumpToWebView(url)
            } else {
                jumpToWebView(context, url)
            }
        }

        /**
         * Keeps the default span drawing, then sets the link colour from resources and turns off
         * the underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = context.resources.getColor(R.color.yzwidget_base_dsb4)
            ds.isUnderlineText = false
        }
    }

    /**
     * A null context skips tracking silently, so callers may pass a possibly-null context.
     */
    fun analytics(
        context: Context?,
        eventId: String,
        desc: String
    ) {
        if (context != null) {
            AnalyticsAPI.get(context)
                    .buildEvent(eventId)
                    .desc(desc)
                    .pageType("undefined")
                    .type("view")
                    .track()
        }
    }

    /**
     * Turns the shared privacy text into two links, one to the privacy URL and one to the
     * agreement URL.
     */
    private fun bindCommonContent(context: Context, view: TextView) {

        val content = context.getString(R.string.privacy_sdk_privacy_common_content)

        val spannable = SpannableString(content)

        // Fixed character ranges of the two policy links inside the common text
        spannable.setSpan(
            MyCheckTextView(context, privacy_url),
            5,
            11,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        // The span ends are exclusive, so the links cover characters 5–10 and 12–17. The string
        // resource must be at least 18 characters long, or setSpan throws.
        spannable.setSpan(
            MyCheckTextView(context, permission_url),
            12,
            18,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        view.text = spannable
        // Without LinkMovementMethod, the spans draw as links but never receive clicks. The
        // transparent highlight hides the tap flash.
        view.movementMethod = LinkMovementMethod.getInstance()
        view.highlightColor = Color.TRANSPARENT
    }

    fun jumpToWebView(context: Context?, url: String) {
        val intent = Intent(context, PrivacyWebViewActivity::class.java)
        // The target URL reaches the activity under the extra key "webview_link_url".
        intent.putExtra("webview_link_url", url)
        context?.startActivity(intent)
    }

    private fun getUpdateContent(): String {
        // Reads the update text from remote config and falls back to the built-in default when the
        // key is absent.
        return ConfigCenter.getInstance()
                .getStringByKey("PrivacyPolicyTool", "UpdateInfo", "我们更新了隐私协议内容：")
    }

    /**
     * 显示隐私协议更新
     */
    internal fun showUpdateDialog(context: Context?, fragment: Fragment?) {

        // Logged before the null check. analytics ignores a null context itself.
        analytics(context, "wsc_privacy_update_show", "个人隐私保护更新提示-展示")
        if (context == null) {
            return
        }
        val view = LayoutInflater.from(context).inflate(R.layout.privacy_sdk_update_action_sheet, null)
        val title = view.findViewById<TextView>(R.id.title)
        val titleSec = view.findViewById<TextView>(R.id.title_sec)
        val content = view.findViewById<TextView>(R.id.content)
        val commonContent = view.findViewById<TextView>(R.id.common_content)

        val redBtn = view.findViewById<TextView>(R.id.red_btn)
        val whiteBtn = view.findViewById<TextView>(R.id.white_btn)

        // The subtitle is replaced only by a non-empty app description. Otherwise the layout's own
        // text stays.
        if (!TextUtils.isEmpty(YzPrivacyPolicyModule.yzCustomInfo?.appDescription)) {
            titleSec.text = YzPrivacyPolicyModule.yzCustomInfo?.appDescription
        }

        content.text = getUpdateContent()

        bindCommonContent(context, commonContent)

        val showDialog = PirvacyActionSheet
            .newInstance()
            .setAddView(view)
            .showTitleBar(false)
            .setListener(object : PirvacyActionSheet.ActionBarClickListener {
                override fun onClickClose(dialog: DialogFragment) {
                    dialog.dismissAllowingStateLoss()
                }
            })

        // The sheet appears only when both the fragment and its fragmentManager are non-null. The
        // button listeners are still attached either way.
        fragment?.fragmentManager?.let { showDialog?.show(it, "") }

        redBtn.setOnClickListener {
            analytics(context, "wsc_privacy_update_agree", "个人隐私保护更新提示-同意")
            showDialog?.dismissAllowingStateLoss()
            // The sheet is dismissed first, and then consent is reported to the server.
            agreeNewPrivacyPolicy(context)
        }
        whiteBtn.setOnClickListener {
            analytics(context, "wsc_privacy_update_refuse", "个人隐私保护更新提示-不同意")
            showDialog?.dismissAllowingStateLoss()
            // Refusing records nothing here. What happens next is left to the host's update
            // interface.
            YzPrivacyPolicyModule.yzPrivacyPolicyUpdateInterface?.disagreeUpdatePrivacyClickListener()
        }

    }

    /**
     * 再次获取隐私协议更新
     */
    fun getNeedUpdatePrivacyPolicy(context: Context?, fragment: Fragment) {
        val task = PrivacyPolicyTask()
        task.getPolicyAuth(YzPrivacyPolicyModule.app)
            .subscribe(
                {
                    // Any result other than true, and any error, leaves the sheet unshown.
                    if (it == true) {
                        //通知用户隐私协议更新
                        showUpdateDialog(context, fragment)
                    }
                },
                {
                }
            )
    }

    /**
     * 同意更新隐私协议
     */
    fun agreeNewPrivacyPolicy(context: Context?) {
        val task = PrivacyPolicyTask()
        // Sends consent for the privacy URL with type 3. The result and any error are ignored.
        task.policyAuth(
            context,
            privacy_url,
            3
        ).subscribe(
            {
            },
            {
            }
        )
    }

    fun showPermissionRefuseDialog(context: Context?, fragmentManager: FragmentManager) {
        if (context == null) {
            return
        }
        val view = LayoutInflater.from(context)
            .inflate(R.layout.privacy_sdk_perm_action_sheet, null)
        val title = view.findViewById<TextView>(R.id.title)
        val titleSec = view.findViewById<TextView>(R.id.title_sec)
        val content = view.findViewById<TextView>(R.id.content)
        val commonContent = view.findViewById<TextView>(R.id.common_content)

        val redBtn = view.findViewById<TextView>(R.id.red_btn)
        val whiteBtn = view.findViewById<TextView>(R.id.white_btn)

        // The title is the host app name followed by the fixed permission prompt.
        title.text = YzPrivacyPolicyModule.yzAppName + "需要获取以下权限"

        // Custom button backgrounds override the layout defaults only when the host supplies them.
        val redDrawable = YzPrivacyPolicyModule.yzCustomInfo?.appSecConfirmButtonDrawable
        if (redDrawable != null) {
            redBtn.background = redDrawable
        }
        val whiteDrawable = YzPrivacyPolicyModule.yzCustomInfo?.appSecConfirmCancelButtonDrawable
        if (whiteDrawable != null) {
            whiteBtn.background = whiteDrawable
        }

        bindCommonContent(context, commonContent)

        val showDialog = PirvacyActionSheet
            .newInstance()
            .setAddView(view)
            .showTitleBar(false)
            .setListener(object : PirvacyActionSheet.ActionBarClickListener {
                override fun onClickClose(dialog: DialogFragment) {
                    dialog.dismissAllowingStateLoss()
                }
            })

        showDialog.show(fragmentManager, "")

        // Both buttons dismiss the sheet before calling the host's sec interface, so the host sees
        // the choice after the sheet closes.
        redBtn.setOnClickListener {
            showDialog?.dismissAllowingStateLoss()
            YzPrivacyPolicyModule.yzPrivacyPolicySecInterface?.agreeClick()
        }
        whiteBtn.setOnClickListener {
            showDialog?.dismissAllowingStateLoss()
            YzPrivacyPolicyModule.yzPrivacyPolicySecInterface?.refuseClick()
        }
    }
}
