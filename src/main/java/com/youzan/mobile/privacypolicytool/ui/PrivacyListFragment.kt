/*
 * Shows the privacy authorization list in a RecyclerView, with a header describing the app and a
 * footer link to the privacy policy. The list is built in onStart, so it is rebuilt on every
 * start. When language JSON is present, it replaces the header text and the link label, and it may
 * supply the policy URL opened when the footer is tapped.
 */
package com.youzan.mobile.privacypolicytool.ui

import com.youzan.mobile.privacypolicytool.constant.PrivacyUrlConstant
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.youzan.mobile.privacypolicytool.R
import com.youzan.mobile.privacypolicytool.YzPrivacyPolicyModule
import com.youzan.mobile.privacypolicytool.data.MultilanguageData
import com.youzan.mobile.privacypolicytool.ui.adapter.PrivacyListAdapter
import com.youzan.mobile.privacypolicytool.utils.LanguageJsonParseUtil

/**
 * 展示隐私授权列表
 */

open class PrivacyListFragment : Fragment() {

    /**
     * This is set only when the language JSON is non-empty, and jumpToWebView reads it at click
     * time.
     */
    private var multilanguageData: MultilanguageData? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.privacy_sdk_fragment_privacy_list, container, false)
    }

    /**
     * Runs each time the fragment starts, so the adapter, header and footer are recreated each
     * time. The view and context that setupRecyclerView forces non-null are available here.
     */
    override fun onStart() {
        super.onStart()
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        val llm = LinearLayoutManager(context)
        llm.orientation = RecyclerView.VERTICAL

        val recyclerView = view!!.findViewById<RecyclerView>(R.id.privacy_list_view)
        recyclerView.layoutManager = llm

        val adapter = PrivacyListAdapter(context!!, this)
        val headerView = LayoutInflater.from(context).inflate(R.layout.privacy_sdk_list_header_view, recyclerView, false)
        adapter.setHeaderView(headerView)
        val footerView = LayoutInflater.from(context).inflate(R.layout.privacy_sdk_list_footer_view, recyclerView, false)
        adapter.setFooterView(footerView)
        recyclerView.adapter = adapter

        val drawable = context!!.resources.getDrawable(R.drawable.privacy_sdk_decoration_shape)
        val dividerDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividerDecoration.setDrawable(drawable)
        // Walks backward so a removal does not shift indices still to visit, which keeps dividers
        // from stacking when onStart runs again.
        for (i in recyclerView.itemDecorationCount - 1 downTo 0) {
            if (recyclerView.getItemDecorationAt(i) is DividerItemDecoration) recyclerView.removeItemDecorationAt(i)
        }
        recyclerView.addItemDecoration(dividerDecoration)

        // The listener is attached before bindLanguageText runs, which works because
        // multilanguageData is read only when the link is tapped.
        footerView.findViewById<TextView>(R.id.text_privacy).setOnClickListener {
            jumpToWebView(PrivacyUrlConstant.PRIVACY_URL)
        }
        // The app name fills both placeholders of the format string.
        headerView.findViewById<TextView>(R.id.tv_top_content).text = String.format(getString(R.string.privacy_sdk_privacy_top_content), YzPrivacyPolicyModule.yzAppName, YzPrivacyPolicyModule.yzAppName)

        // This is the same view that was just formatted, and bindLanguageText may overwrite its
        // text.
        val tvTopContent = headerView.findViewById<TextView>(R.id.tv_top_content)
        val textPrivacy = footerView.findViewById<TextView>(R.id.text_privacy)
        bindLanguageText(tvTopContent, textPrivacy)
    }

    /**
     * 从语言 JSON 中解析授权表描述与「隐私政策」链接文本，并替换原有文案
     */
    private fun bindLanguageText(tvTopContent: TextView, textPrivacy: TextView) {
        val languageJson = YzPrivacyPolicyModule.yzPrivacyPolicyMultiLanguageInterface?.getLanguageJson()
        if (!languageJson.isNullOrEmpty()) {
            multilanguageData = LanguageJsonParseUtil.parseLanguageFromJson(languageJson)
            tvTopContent.setTextIfNotEmpty(multilanguageData?.authorizationTableDescription)
            textPrivacy.setTextIfNotEmpty(multilanguageData?.privacyPolicy)
        }
    }

    /**
     * Null or empty text leaves the current text in place, and the receiver is returned so calls
     * can chain.
     */
    private fun TextView.setTextIfNotEmpty(text: String?): TextView {
        if (!TextUtils.isEmpty(text)) {
            setText(text)
        }
        return this
    }

    private fun jumpToWebView(url: String) {
        val links = multilanguageData?.privacyPolicyUrl
        // A non-empty translated URL wins; otherwise the url argument, PRIVACY_URL at the one call
        // site, is used.
        val finalUrl = if (!links.isNullOrEmpty()) links else url
        val intent = Intent(activity, PrivacyWebViewActivity::class.java).apply{
            putExtra("webview_link_url", finalUrl)
        }
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
