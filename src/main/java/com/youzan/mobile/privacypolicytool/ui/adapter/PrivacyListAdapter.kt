/*
 * Lists privacy permission entries read from an asset JSON config and lets the user open a bottom
 * action sheet for each one. The constructor loads the filtered item list and the optional
 * multilanguage strings once. onBindViewHolder fills each row with default resource text, then
 * bindPermissionItem overwrites it with any non-empty translated strings. Tapping a row logs an
 * analytics event and calls showDialog, which builds the sheet the same default-then-translated
 * way and links its privacy text through interceptHyperLink or applyPrivacyLinks. Link clicks go
 * through MyCheckTextView, and optional header and footer views shift item positions by one at
 * either end.
 */
package com.youzan.mobile.privacypolicytool.ui.adapter

import com.youzan.mobile.privacypolicytool.constant.PrivacyUrlConstant
import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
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
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import com.youzan.mobile.privacypolicytool.R
import com.youzan.mobile.privacypolicytool.YzPrivacyPolicyModule
import com.youzan.mobile.privacypolicytool.data.MultilanguageData
import com.youzan.mobile.privacypolicytool.data.PrivacyListItemData
import com.youzan.mobile.privacypolicytool.ui.PrivacyWebViewActivity
import com.youzan.mobile.privacypolicytool.ui.widget.PirvacyActionSheet
import com.youzan.mobile.privacypolicytool.utils.AssetsUtils
import com.youzan.mobile.privacypolicytool.utils.LanguageJsonParseUtil
import com.youzan.mobile.zanpermissions.ZanPermissions

/**
 * Holds the context and fragment passed in; the fragment's fragment manager is what shows each
 * action sheet.
 */
class PrivacyListAdapter(tempContext: Context, fragment: Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built once in init and not reloaded; with a header present, row position p maps to
     * dataList[p - 1].
     */
    private var dataList = arrayListOf<PrivacyListItemData>()
    private var context : Context? = null
    private var fragment: Fragment? = null
    /**
     * Stays null when the host supplies no language JSON, in which case every setTextIfNotEmpty
     * call leaves the default text in place.
     */
    private var multilanguageData: MultilanguageData?=  null

    /**
     * View type codes returned by getItemViewType; header and footer types are only produced when
     * the matching view is set.
     */
    val TYPE_FOOTER = 3
    val TYPE_NORMAL = 2
    val TYPE_HEADER = 1
    /**
     * Optional views set through setHeaderView and setFooterView; each one that is set adds one to
     * getItemCount.
     */
    var mHeaderView: View? = null
    var mFooterView: View? = null


    /**
     * Order matters: context is assigned before getDatas because the asset read goes through it.
     */
    init {
        this.context = tempContext
        dataList = getDatas()
        this.fragment = fragment
        loadLanguageConfig()
    }

    /**
     * Reads the language JSON from the host interface once; a null interface or null or empty JSON
     * leaves multilanguageData null.
     */
    private fun loadLanguageConfig() {
        val languageJson = YzPrivacyPolicyModule.yzPrivacyPolicyMultiLanguageInterface?.getLanguageJson()
        if (languageJson != null && !TextUtils.isEmpty(languageJson)) {
            multilanguageData = LanguageJsonParseUtil.parseLanguageFromJson(languageJson!!)
        }
    }

    /**
     * Any lookup in the row layout may come back null, so callers use ?. on every field.
     */
    class PrivacyItemViewHolder : RecyclerView.ViewHolder{
        var item_layout : LinearLayout?
        var title : TextView?
        var content : TextView?
        var status : TextView?
        constructor(itemView: View) : super(itemView) {
            title = itemView?.findViewById(R.id.tv_item_title)
            content = itemView?.findViewById(R.id.tv_item_content)
            status = itemView?.findViewById(R.id.tv_item_status)
            item_layout = itemView?.findViewById(R.id.item_layout)
        }

    }

    /**
     * Opens the system app details page for this app's package; with a null context nothing is
     * started.
     */
    private fun openAppSettings(context: Context?) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.parse("package:" + context?.packageName)
        context?.startActivity(intent)
    }

    // 权限检查
    private fun hasPermissionGranted(permission : String) : Boolean{
        // Maps the config's permission keys to Android permissions, with storage, location and
        // bluetooth passing two permissions at once. Any key not listed here counts as not
        // granted, so its row shows the not-granted status.
        return when (permission) {
            "PERM_CAMERA" -> {
                ZanPermissions.hasPermissions(context, Manifest.permission.CAMERA)
            }
            "PERM_RECORD_AUDIO" -> {
                ZanPermissions.hasPermissions(context, Manifest.permission.RECORD_AUDIO)
            }
            "PERM_READ_PHONE_STATE" -> {
                ZanPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)
            }
            "PERM_READ_WRITE_EXTERNAL_STORAGE" -> {
                ZanPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            "PERM_PHONE_CALL" -> {
                ZanPermissions.hasPermissions(context, Manifest.permission.CALL_PHONE)
            }
            "PERM_LOCATION" -> {
                ZanPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION)
            }
            "PERM_BLUETOOTH" -> {
                ZanPermissions.hasPermissions(context, Manifest.permission.BLUETOOTH,Manifest.permission.BLUETOOTH_ADMIN)
            }
            else -> {
                false
            }
        }
    }

    /**
     * Used when no translated agreement tips exist: turns the fixed character ranges 5 to 11 and
     * 12 to 18 of the common content string into links to the privacy and agreement URLs. The
     * string must be at least 18 characters long or setSpan throws, and context must be non-null;
     * the transparent highlight hides the tap flash.
     */
    private fun applyPrivacyLinks(view : TextView){
        val content = context?.getString(R.string.privacy_sdk_privacy_common_content)
        val spannableString = SpannableString(content)
        spannableString.setSpan(MyCheckTextView(this, context!!, PrivacyUrlConstant.PRIVACY_URL), 5, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannableString.setSpan(MyCheckTextView(this, context!!, PrivacyUrlConstant.AGREEMENT_URL), 12, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        view.text = spannableString
        view.movementMethod = LinkMovementMethod.getInstance()
        view.highlightColor = Color.TRANSPARENT
    }

    /**
     * Overrides the sheet's title, subtitle and body with translated strings for five permission
     * keys; phone call, bluetooth and unknown keys keep the defaults set in showDialog. Null views
     * are skipped.
     */
    private fun bindPermissionDescriptions(datas: PrivacyListItemData, contentView: TextView?, reasonView: TextView?, reasonContentView: TextView?) {
       when (datas.permission) {
            "PERM_READ_WRITE_EXTERNAL_STORAGE" -> {
                if (contentView != null) {
                    contentView.setTextIfNotEmpty(multilanguageData?.files)
                }
                if (reasonView != null) {
                    reasonView.setTextIfNotEmpty(multilanguageData?.filesWhyRequest)
                }
                if (reasonContentView != null) {
                    reasonContentView.setTextIfNotEmpty(multilanguageData?.filesAccessDescription)
                }
            }
            "PERM_READ_PHONE_STATE" -> {
                if (contentView != null) {
                    contentView.setTextIfNotEmpty(multilanguageData?.phoneState)
                }
                if (reasonView != null) {
                    reasonView.setTextIfNotEmpty(multilanguageData?.phoneStateWhyRequest)
                }
                if (reasonContentView != null) {
                    reasonContentView.setTextIfNotEmpty(multilanguageData?.phoneStateAccessDescription)
                }
            }
            "PERM_LOCATION" -> {
                if (contentView != null) {
                    contentView.setTextIfNotEmpty(multilanguageData?.location)
                }
                if (reasonView != null) {
                    reasonView.setTextIfNotEmpty(multilanguageData?.locationWhyRequest)
                }
                if (reasonContentView != null) {
                    reasonContentView.setTextIfNotEmpty(multilanguageData?.locationAccessDescription)
                }
            }
            "PERM_CAMERA" -> {
                if (contentView != null) {
                    contentView.setTextIfNotEmpty(multilanguageData?.camera)
                }
                if (reasonView != null) {
                    reasonView.setTextIfNotEmpty(multilanguageData?.cameraWhyRequest)
                }
                if (reasonContentView != null) {
                    reasonContentView.setTextIfNotEmpty(multilanguageData?.cameraAccessDescription)
                }
            }
            "PERM_RECORD_AUDIO" -> {
                if (contentView != null) {
                    contentView.setTextIfNotEmpty(multilanguageData?.microphone)
                }
                if (reasonView != null) {
                    reasonView.setTextIfNotEmpty(multilanguageData?.microphoneWhyRequest)
                }
                if (reasonContentView != null) {
                    reasonContentView.setTextIfNotEmpty(multilanguageData?.microphoneAccessDescription)
                }
            }
        }
    }

    /**
     * Runs after onBindViewHolder has set the resource-based texts, so only non-empty translations
     * replace them; keys outside the five listed keep their title and content, while the status
     * text below is updated for every key.
     */
    private fun bindPermissionItem(holder: PrivacyItemViewHolder, datas: PrivacyListItemData) {
        holder.run {
            when (datas.permission) {
                "PERM_READ_WRITE_EXTERNAL_STORAGE" -> {
                    title?.setTextIfNotEmpty(multilanguageData?.filesAccess)
                    content?.setTextIfNotEmpty(multilanguageData?.filesAccessDescription)
                }
                "PERM_READ_PHONE_STATE" -> {
                    title?.setTextIfNotEmpty(multilanguageData?.phoneStateAccess)
                    content?.setTextIfNotEmpty(multilanguageData?.phoneStateAccessDescription)
                }
                "PERM_LOCATION" -> {
                    title?.setTextIfNotEmpty(multilanguageData?.locationAccess)
                    content?.setTextIfNotEmpty(multilanguageData?.locationAccessDescription)
                }
                "PERM_CAMERA" -> {
                    title?.setTextIfNotEmpty(multilanguageData?.cameraAccess)
                    content?.setTextIfNotEmpty(multilanguageData?.cameraAccessDescription)
                }
                "PERM_RECORD_AUDIO" -> {
                    title?.setTextIfNotEmpty(multilanguageData?.microphoneAccess)
                    content?.setTextIfNotEmpty(multilanguageData?.microphoneAccessDescription)
                }
            }

            // Same rule as the dialog: not granted shows goSetting, granted shows authorized.
            status?.setTextIfNotEmpty(
                    if (!hasPermissionGranted(datas.permission)) {
                        multilanguageData?.goSetting
                    } else {
                        multilanguageData?.authorized
                    }
            )
        }
    }

    /**
     * isRequestPermission is true when the permission is not granted. Example: camera denied gives
     * true, so the red button reads the allow label and opens app settings while the white one
     * only closes; camera granted gives false, so red only closes and white opens settings.
     */
    private fun showDialog(datas: PrivacyListItemData, context: Context?, contentTitle: String?, contentMsg: String?,
                                     isRequestPermission: Boolean) {
        // Returns before inflating anything when no context is available.
        if (context == null) {
            return
        }
        var actionSheet: PirvacyActionSheet? = null

        var inflater = LayoutInflater.from(context)
        var view = inflater.inflate(R.layout.privacy_sdk_list_frag_action_sheet, null)


        val redBtn = view.findViewById<TextView>(R.id.red_btn)
        val whiteBtn = view.findViewById<TextView>(R.id.white_btn)

        // Default Chinese labels; the translated labels set below replace them when present.
        redBtn.text = if (isRequestPermission) "允许该权限" else "我知道了"
        whiteBtn.text = if (isRequestPermission) "我知道了" else "暂不需要该权限，去设置"

        val titleView = view.findViewById<TextView>(R.id.title)
        val titleSecView = view.findViewById<TextView>(R.id.title_sec)
        val contentView = view.findViewById<TextView>(R.id.content)
        val commonContentView = view.findViewById<TextView>(R.id.common_content)
        // Defaults built from the item title; bindPermissionDescriptions may overwrite all three
        // views.
        titleView.text = "${contentTitle}权限"
        titleSecView.text = "为什么要获取${contentTitle}权限？"
        contentView.text = contentMsg

        bindPermissionDescriptions(datas, titleView, titleSecView, contentView)

        redBtn.setTextIfNotEmpty(if(isRequestPermission) multilanguageData?.authorizeAccess else multilanguageData?.gotcha)
        whiteBtn.setTextIfNotEmpty(if(isRequestPermission)  multilanguageData?.gotcha else  multilanguageData?.goAppSettingPage)

        //设置确认取消按钮的样式
        YzPrivacyPolicyModule.yzCustomInfo?.apply {
            // Custom backgrounds apply only when the host module provides the drawables.
            appPermListConfirmButtonDrawable?.let {
                redBtn.background = it
            }

            appPermListConfirmCancelButtonDrawable?.let {
                whiteBtn.background = it
            }
        }

        // Translated tips are parsed as HTML so their anchors become URLSpans that
        // interceptHyperLink can rewrite; without tips the fixed-range links are used.
        if (!multilanguageData?.agreementPolicyTips.isNullOrEmpty()){
            var spannable = Html.fromHtml(multilanguageData?.agreementPolicyTips) as Spannable
            interceptHyperLink(commonContentView, spannable)
        } else {
            applyPrivacyLinks(commonContentView)
        }


        // The title bar is hidden and the close listener only dismisses, so the two buttons decide
        // any settings jump.
        actionSheet = PirvacyActionSheet.newInstance()
                .setAddView(view)
                .showTitleBar(false)
                .setListener(object : PirvacyActionSheet.ActionBarClickListener {
                    override fun onClickClose(dialog: DialogFragment) {
                        dialog.dismissAllowingStateLoss()
                    }
                })

        // Shown with an empty tag; if the fragment has no fragment manager the sheet is built but
        // never shown.
        this.fragment?.fragmentManager?.let { actionSheet.show(it, "") }

        // Listeners are attached after show; each dismisses the captured sheet with state loss
        // allowed before any settings jump.
        redBtn.setOnClickListener {
            actionSheet?.dismissAllowingStateLoss()
            if(isRequestPermission){
                openAppSettings(context)
            }
        }

        whiteBtn.setOnClickListener {
            actionSheet?.dismissAllowingStateLoss()
            if(!isRequestPermission){
                openAppSettings(context)
            }
        }
    }

    /**
     * Returns the receiver for chaining; null or empty input leaves the current text untouched,
     * which is what lets defaults survive missing translations.
     */
    private fun TextView.setTextIfNotEmpty(str : String?) : TextView {
        str?.let {
            if (!TextUtils.isEmpty(str)){
                text = str
            }
        }
        return this
    }

    /**
     * Sends a click event with pageType undefined; rows pass the permission key as eventId, and
     * nothing is sent when context is null.
     */
    fun analytics(eventId: String, desc: String) {
        context?.run {
            AnalyticsAPI.get(this).buildEvent(eventId)
                    .desc(desc)
                    .pageType("undefined")
                    .type("click")
                    .track()
        }
    }

    /**
     * Reads the host's custom asset, or privacy_sdk_config.json, parses it with Gson and keeps
     * only items whose permission key is in yzPermissions. When yzPermissions is null every item
     * is dropped. Example: config lists camera and location, yzPermissions holds only camera, so
     * the result is one item.
     */
    fun getDatas() : ArrayList<PrivacyListItemData>{
        val str = AssetsUtils.readAssetFile(context, YzPrivacyPolicyModule.yzCustomInfo?.appUseCustomPrivacyAssets ?: "privacy_sdk_config.json")
        return Gson().fromJson<ArrayList<PrivacyListItemData>>(str, object : TypeToken<ArrayList<PrivacyListItemData>>() {}.type)
                .filter {
                    return@filter YzPrivacyPolicyModule.yzPermissions?.contains(it.permission) ?: false
                }
                .toCollection(ArrayList())
    }

    /**
     * Replaces every URLSpan in the HTML text with a MyCheckTextView span over the same range, so
     * clicks go through this module instead of the default URL handling. Text without spans is
     * shown as is.
     */
    fun interceptHyperLink(textView: TextView, spannable: Spannable) {
        val urlSpans = spannable.getSpans(0, spannable.length, URLSpan::class.java)
        if (urlSpans.isEmpty()) {
            textView.text = spannable
            return
        }
        val spannableString = SpannableString(spannable)
        for (uri in urlSpans) {
            spannableString.removeSpan(uri)
            val url: String = uri.url
            if (!url.startsWith("https://")) continue
            context?.let {
                // Start and end come from the source spannable, which still holds the span after
                // it was removed from the copy.
                spannableString.setSpan(MyCheckTextView(this, it, url), spannable.getSpanStart(uri), spannable.getSpanEnd(uri), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        textView.text = spannableString
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }

    /**
     * Passes the URL under the webview_link_url extra; nothing starts when context is null.
     */
    fun jumpToWebView(context: Context?, url: String){
        val intent = Intent(context, PrivacyWebViewActivity::class.java)
        intent.putExtra("webview_link_url", url)
        context?.startActivity(intent)
    }
    /**
     * Wrap the header and footer views supplied from outside; onBindViewHolder does not bind them.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    /**
     * Link span for every privacy link; when the host's extra interface is set it receives the URL
     * instead of the built-in web view activity.
     */
    class MyCheckTextView(private val adapter: PrivacyListAdapter, private val context: Context, private val url: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            if (YzPrivacyPolicyModule.yzPrivacyPolicyExtraInterface != null){
                YzPrivacyPolicyModule.yzPrivacyPolicyExtraInterface?.jumpToWebView(url)
            } else {
                adapter.jumpToWebView(context, url)
            }
        }

        /**
         * Colors links with yzwidget_base_dsb4 and removes the underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = context.resources.getColor(R.color.yzwidget_base_dsb4)
            ds.isUnderlineText = false
        }
    }

    /**
     * Header and footer holders are created only while the matching view is set; any other case
     * inflates a normal row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if(mHeaderView != null && viewType == TYPE_HEADER){
            return HeaderViewHolder(mHeaderView!!)
        }
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return FooterViewHolder(mFooterView!!)
        }

        return PrivacyItemViewHolder(LayoutInflater.from(context).inflate(R.layout.privacy_sdk_item_list, parent, false))
    }

    /**
     * Example: three items with only a header gives 4; with both header and footer gives 5.
     */
    override fun getItemCount(): Int {
        if(mHeaderView != null && mFooterView != null){
            return dataList.size + 2
        }
        if (mHeaderView == null && mFooterView == null) {
            return dataList.size
        } else {
            return dataList.size + 1
        }
    }

    /**
     * Header sits at position 0 and footer at the last position; with both set and three items,
     * positions 1 to 3 are normal rows.
     */
    override fun getItemViewType(position: Int): Int {
        if (mHeaderView == null && mFooterView == null) {
            return TYPE_NORMAL
        }
        if (position == 0 && mHeaderView != null) {
            return TYPE_HEADER
        }
        if (mFooterView != null && position == itemCount - 1) {
            return TYPE_FOOTER
        }
        return TYPE_NORMAL
    }


    /**
     * Header and footer rows need no binding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) === TYPE_HEADER) {
            return
        }
        if (getItemViewType(position) === TYPE_FOOTER) {
            return
        }

        // Shifts the position past the header; footer positions already returned above, so index
        // stays within dataList.
        var index = if(mHeaderView != null){ position - 1 } else { position }
        var data = dataList.get(index)

        when (holder) {
            is PrivacyItemViewHolder -> {
                holder.run {
                    // Default title joins the allow prefix, the app name and the item title;
                    // bindPermissionItem may replace it.
                    title?.text = context?.getString(R.string.privacy_sdk_title_allow)+YzPrivacyPolicyModule.yzAppName+data.title
                    content?.text = data.content
                    status?.text = if (!hasPermissionGranted(data.permission)) {
                        context?.getString(R.string.privacy_sdk_status_unknown)
                    } else {
                        context?.getString(R.string.privacy_sdk_status_allow)
                    }

                    // Not granted uses n8 and granted n6; translations never change the color.
                    status?.setTextColor(
                            if (!hasPermissionGranted(data.permission)) {
                                context!!.resources.getColor(R.color.yzwidget_base_n8)
                            } else {
                                context!!.resources.getColor(R.color.yzwidget_base_n6)
                            })
                    // Granted state is read again on click, so a permission changed in settings
                    // since binding still opens the right dialog mode.
                    item_layout?.setOnClickListener {
                        analytics(data.permission, "隐私设置-${data.title}")
                        showDialog(data, context, data.title, data.content, !hasPermissionGranted(data.permission))
                    }
                    // Must come after the default texts so translations take precedence.
                    bindPermissionItem(holder, dataList.get(index))
                }

            }

        }
    }

    fun getHeaderView(): View? {
        return mHeaderView
    }

    /**
     * Notifies an insertion at position 0 so the existing rows shift down by one.
     */
    fun setHeaderView(headerView: View) {
        mHeaderView = headerView
        notifyItemInserted(0)
    }

    fun getFooterView(): View? {
        return mFooterView
    }

    /**
     * mFooterView is set before itemCount is read, so itemCount - 1 is the new footer's position.
     */
    fun setFooterView(footerView: View) {
        mFooterView = footerView
        notifyItemInserted(itemCount - 1)
    }
}
