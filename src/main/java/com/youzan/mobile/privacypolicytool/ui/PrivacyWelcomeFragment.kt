/*
 * Shows the privacy welcome screen and turns the user's choice into calls on
 * YzPrivacyPolicyModule's callback interfaces. onViewCreated fills the views from the custom info,
 * links the policy titles in the body text and wires the two buttons. If a language JSON is
 * supplied, it then replaces those texts with the parsed translations. Pressing agree stores an
 * agreement mark, then either requests the listed permissions or reports agreement at once, and
 * the permission result decides between agreeing and refusing. The permissionsRequested flag ties
 * that request to showRefuseAndNoInquire, which the second-confirm dialog checks before asking
 * again.
 */
package com.youzan.mobile.privacypolicytool.ui

import com.youzan.mobile.privacypolicytool.constant.PrivacyUrlConstant
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.youzan.mobile.privacypolicytool.R
import com.youzan.mobile.privacypolicytool.YzPrivacyPolicyModule
import com.youzan.mobile.privacypolicytool.data.MultilanguageData
import com.youzan.mobile.privacypolicytool.utils.LanguageJsonParseUtil
import com.youzan.mobile.privacypolicytool.utils.PermUtils
import com.youzan.mobile.privacypolicytool.utils.PrefUtils
import com.youzan.mobile.zanpermissions.ZanPermissions

/**
 * 欢迎页面
 */
class PrivacyWelcomeFragment : Fragment() {

  /**
   * Matches the code passed by the agree paths, so onRequestPermissionsResult ignores results of
   * other requests.
   */
  private val permissionRequestCode = 10001

  /**
   * Set only when loadLanguageFromInterface gets a non-empty JSON; while null, applyLanguageTexts
   * changes nothing.
   */
  private var languageData: MultilanguageData? = null

  /**
   * Becomes true once this fragment sends a permission request. Until then showRefuseAndNoInquire
   * returns false, since a never-asked permission also has no rationale to show.
   */
  private var permissionsRequested = false

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Views are set up before the language load, so translated texts, when present, replace the
    // defaults written here.
    setupViews()

    loadLanguageFromInterface()
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    if (requestCode == permissionRequestCode) {
      // Counts granted entries; agreement needs every entry granted. For example, 3 results with 2
      // granted give 2 != 3, so refusal is reported.
      var hasAllPermission = 0
      // An empty result array reports neither agreement nor refusal.
      if (grantResults.isNotEmpty()) {
        for (grantResult in grantResults) {
          if (grantResult == PackageManager.PERMISSION_GRANTED) {
            ++hasAllPermission
          }
        }
        if (hasAllPermission == grantResults.size) {
          // 给用户签署
          YzPrivacyPolicyModule.yzPrivacyPolicyInterface?.agreePrivacyPolicy(activity)
        } else {
          // 拒绝权限
          YzPrivacyPolicyModule.yzPrivacyPolicyInterface?.refuseAndroidRequestPerm(activity)
        }
      }
    }
  }

  /**
   * @return true:拒绝且不再询问,需跳转设置页开启权限
   */
  fun showRefuseAndNoInquire(): Boolean {
    val permissionList = PermUtils.getPermissionList()
    var refuseAndNoInquire = false
    activity?.let {
      for (per in permissionList) {
        // The scan stops at the first requested, still denied permission with no rationale to
        // show, and then the settings page is opened. With no activity attached, nothing is
        // checked and the result is false.
        if (permissionsRequested &&
          ContextCompat.checkSelfPermission(it, per) != PackageManager.PERMISSION_GRANTED &&
          !ActivityCompat.shouldShowRequestPermissionRationale(it, per)) {
          refuseAndNoInquire = true
          break
        }
      }
    }
    // Opening settings is a side effect of the check, so a true result always comes with the jump.
    if (refuseAndNoInquire) {
      jumpToSetActivity()
    }
    return refuseAndNoInquire
  }

  /**
   * 点击同意按钮
   */
  private fun agreeOrRequestPermissions(activity: Activity, permRequestCode: Int) {
    // The mark is written before any permission step, so it stays stored even if permissions are
    // refused later.
    PrefUtils.defaultPrefs(activity)
      .edit()
      .putBoolean("AGREE_PRIVACY_POLICY_MARK", true)
      .apply()
    // Permissions are requested only when the custom info exists, sets the ignore flag to false,
    // and a listed permission is missing. A null custom info or a true flag goes straight to
    // agreement.
    if (YzPrivacyPolicyModule.yzCustomInfo?.appIgnorePermissionInPrivacyPage == false &&
      !ZanPermissions.hasPermissions(activity, *PermUtils.getPermissionList().toTypedArray())) {
      // Set before the request, so showRefuseAndNoInquire can later tell a lasting denial from a
      // never-asked permission.
      permissionsRequested = true
      ZanPermissions.requestPermissions(
        this, permRequestCode, *PermUtils.getPermissionList().toTypedArray())
    } else {
      YzPrivacyPolicyModule.yzPrivacyPolicyInterface?.agreePrivacyPolicy(activity)
    }
  }

  private fun setupViews() {
    // The module's app name is inserted into the welcome format string.
    requireView().findViewById<TextView>(R.id.tv_title)
      .text = String.format(
      getString(R.string.privacy_sdk_privacy_welcome),
      YzPrivacyPolicyModule.yzAppName
    )
    // An empty description keeps the layout's own subtitle.
    if (!TextUtils.isEmpty(YzPrivacyPolicyModule.yzCustomInfo?.appDescription)) {
      requireView().findViewById<TextView>(R.id.tv_sec_title).text =
        YzPrivacyPolicyModule.yzCustomInfo?.appDescription ?: null
    }
    YzPrivacyPolicyModule.yzCustomInfo?.appButtonColor?.let {
      requireView().findViewById<TextView>(R.id.btn_allow)
        .setBackgroundColor(it)
    }

    // The drawable is applied after the color, so when both are set the drawable replaces the
    // colored background.
    YzPrivacyPolicyModule.yzCustomInfo?.appButtonDrawable?.let {
      requireView().findViewById<TextView>(R.id.btn_allow)
        .background = it
    }
    YzPrivacyPolicyModule.yzCustomInfo?.appCancelButtonDrawable?.let {
      requireView().findViewById<TextView>(R.id.btn_not_allow)
        .background = it
    }

    setupPrivacyContent()
    setupButtonListeners()
  }

  private fun setupPrivacyContent() {
    val privacyContent = SpannableString(
      context?.getString(R.string.privacy_sdk_privacy_main_content)
    )

    // Non-empty custom content replaces the default text, and the title search below runs on
    // whichever text is chosen.
    val finalPrivacyText =
      if (!TextUtils.isEmpty(YzPrivacyPolicyModule.yzCustomInfo?.appPrivacyContent)) {
        SpannableString(YzPrivacyPolicyModule.yzCustomInfo?.appPrivacyContent)
      } else {
        privacyContent
      }

    val startPrivate = finalPrivacyText.indexOf("《隐私政策》")
    // Each bracketed title is six characters long, so start + 6 is the exclusive end. A missing
    // title gives -1 from indexOf and is skipped below.
    val endPrivate = startPrivate + 6
    val startUserAgreement = finalPrivacyText.indexOf("《用户协议》")
    val endUserAgreement = startUserAgreement + 6
    // 文案中找不到对应标题时不加链接
    if (startPrivate >= 0) {
      finalPrivacyText.setSpan(
        MyCheckTextView(
          context!!,
          PrivacyUrlConstant.PRIVACY_URL
        ), startPrivate, endPrivate, Spanned.SPAN_INCLUSIVE_INCLUSIVE
      )
    }

    if (startUserAgreement >= 0) {
      finalPrivacyText.setSpan(
        MyCheckTextView(
          context!!,
          PrivacyUrlConstant.AGREEMENT_URL
        ), startUserAgreement, endUserAgreement, Spanned.SPAN_INCLUSIVE_INCLUSIVE
      )
    }
    requireView().findViewById<TextView>(R.id.tv_main_content).apply {
      text = finalPrivacyText
      movementMethod = LinkMovementMethod.getInstance()
      // A highlight color of 0 keeps a tapped link from showing a highlight background.
      highlightColor = 0
    }
  }

  private fun applyLanguageTexts() {
    languageData?.let { langData ->
      requireView().findViewById<TextView>(R.id.tv_title).setTextIfNotEmpty(langData.welcome)
      requireView().findViewById<TextView>(R.id.tv_sec_title)
        .setTextIfNotEmpty(langData.welcomeSubtitle)
      requireView().findViewById<TextView>(R.id.tv_bottom_content)
        .setTextIfNotEmpty(langData.authorizationDescription)
      requireView().findViewById<TextView>(R.id.btn_allow).setTextIfNotEmpty(langData.agreeButton)
      requireView().findViewById<TextView>(R.id.btn_not_allow)
        .setTextIfNotEmpty(langData.disagreeExit)


      // The HTML version replaces the linked content set in setupPrivacyContent, and
      // interceptHyperLink reroutes its links.
      if (!TextUtils.isEmpty(langData.policyDescriptionHtml)) {
        val spanned = Html.fromHtml(langData.policyDescriptionHtml)
        interceptHyperLink(
          requireView().findViewById<TextView>(R.id.tv_main_content),
          spanned as Spannable
        )
      }


    }
  }

  /**
   * Keeps the current text when the translation is null or empty, and returns the view for
   * chaining.
   */
  private fun TextView.setTextIfNotEmpty(text: String?): TextView {
    if (!TextUtils.isEmpty(text)) {
      this.text = text!!
    }
    return this
  }

  private fun setupButtonListeners() {
    requireView().findViewById<TextView>(R.id.btn_allow)
      .setOnClickListener {
        // A click after the fragment has been detached does nothing.
        activity?.let {
          agreeOrRequestPermissions(it, permissionRequestCode)
        }

      }

    requireView().findViewById<TextView>(R.id.btn_not_allow)
      .setOnClickListener {
        YzPrivacyPolicyModule.yzPrivacyPolicyInterface?.disagreePrivacyPolicy(activity)
      }
  }

  /**
   * 跳转设置页
   */
  fun jumpToSetActivity() {
    val intent = Intent()
    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
    // Targets this app's details page in system settings, where permissions denied without further
    // prompts can be granted.
    val uri = Uri.parse("package:" + activity?.packageName)
    intent.data = uri
    activity?.startActivity(intent)
  }

  /**
   * Span for a linked title. A click goes to the extra interface's web view when one is
   * registered, and otherwise to PrivacyWebViewActivity through this fragment.
   */
  inner class MyCheckTextView constructor(
    context: Context,
    private val url: String
  ) : ClickableSpan() {

    private val context: Context? = context

    override fun onClick(widget: View) {
      if (YzPrivacyPolicyModule.yzPrivacyPolicyExtraInterface != null) {
        YzPrivacyPolicyModule.yzPrivacyPolicyExtraInterface?.jumpToWebView(url)
      } else {
        jumpToWebView(url)
      }
    }

    /**
     * Draws the link in the library color with no underline; the color is skipped when no context
     * is held.
     */
    override fun updateDrawState(ds: TextPaint) {
      super.updateDrawState(ds)
      context?.let {
        ds.color = ContextCompat.getColor(it, R.color.yzwidget_base_dsb4)
      }
      ds.isUnderlineText = false
    }
  }


  /**
   * Shows the module's second-confirm dialog. On agree, a lasting denial opens settings instead of
   * a new request; otherwise the same path as the agree button runs.
   */
  fun showSecConfirm() {
    YzPrivacyPolicyModule.showSecondConfirmDialog(activity, fragmentManager,
      object : YzPrivacyPolicyModule.PrivacyPolicySecConfirmInterface {

        override fun agreeClick() {
          if (!showRefuseAndNoInquire()) {
            activity?.let {
              agreeOrRequestPermissions(it, permissionRequestCode)
            }
          }
        }

        override fun refuseClick() {
          YzPrivacyPolicyModule.yzPrivacyPolicyInterface?.refuseAndroidRequestPerm(activity)
        }
      })
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    return inflater.inflate(
      R.layout.privacy_sdk_fragment_privacy_welcome,
      container,
      false
    )
  }

  /**
   * 加载多语言
   */
  private fun loadLanguageFromInterface() {
    // 检查接口是否存在
    val multiLanguageInterface = YzPrivacyPolicyModule.yzPrivacyPolicyMultiLanguageInterface
    // With no registered interface or an empty JSON, languageData stays null and the default texts
    // remain.
    val languageJson = multiLanguageInterface?.getLanguageJson()

    if (!languageJson.isNullOrEmpty() && !TextUtils.isEmpty(languageJson)) {
      languageData = LanguageJsonParseUtil.parseLanguageFromJson(languageJson)
      // 更新UI
      applyLanguageTexts()
    }
  }

  /**
   * The URL is passed under the extra key webview_link_url.
   */
  fun jumpToWebView(url: String) {
    val intent = Intent(activity, PrivacyWebViewActivity::class.java)
      .apply {
        putExtra("webview_link_url", url)
      }
    startActivity(intent)
  }


  /**
   * 替换链接跳转
   * */
  fun interceptHyperLink(textView: TextView, spannable: Spannable) {
    // Collects every URLSpan across the whole text.
    val spans = spannable.getSpans(
      0,
      spannable.length, URLSpan::class.java
    )
    // With no links, the HTML text is shown as is, without a link movement method.
    if (spans.isEmpty()) {
      textView.text = spannable
      return
    }
    // Edits go to a copy, so the original still reports each span's start and end after that span
    // is removed from the copy.
    val spannableString: Spannable = SpannableString(spannable)
    for (span in spans) {
      spannableString.removeSpan(span)
      val url = span.url
      if (url.indexOf("https://") == 0) {
        context?.let {
          spannableString.setSpan(
            MyCheckTextView(
              it,
              url
            ), spannable.getSpanStart(span),
            spannable.getSpanEnd(span),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
          )
        }
      }
    }
    textView.text = spannableString
    textView.movementMethod = LinkMovementMethod.getInstance()
    textView.highlightColor = 0
  }
}
