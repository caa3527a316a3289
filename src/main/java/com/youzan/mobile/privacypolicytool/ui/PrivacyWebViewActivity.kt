/*
 * Shows a web page inside a web fragment obtained from CoreSupport. The address comes from an
 * intent extra or, failing that, the decoded "url" query parameter of the intent's data URI.
 * onCreate gets the holder, reads the address, registers a title callback, then configures and
 * adds the fragment. The holder and url fields are shared with onBackPressed and the callback.
 */
package com.youzan.mobile.privacypolicytool.ui

import com.youzan.mobile.privacypolicytool.constant.PrivacyUrlConstant
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.youzan.mobile.ebizcore.support.CoreSupport
import com.youzan.mobile.ebizcore.support.web.web.IWebFragmentHolder
import com.youzan.mobile.ebizcore.support.web.web.IWebSupport
import com.youzan.mobile.ebizcore.support.web.web.IWebViewCallback
import com.youzan.mobile.ebizcore.support.web.web.IWebViewHolder
import com.youzan.mobile.ebizcore.support.web.web.external.WebFragmentConfig
import com.youzan.mobile.privacypolicytool.R

class PrivacyWebViewActivity: BackableActivity() {
    companion object {
        /**
         * Key of the extra holding the page address; the data URI is read only when this extra is
         * null or empty.
         */
        const val INTENT_EXTRA_URL = "webview_link_url"
    }

    private var fragmentHolder: IWebFragmentHolder? = null
    private var url: String? = null
    override fun onBackPressed() {
        fragmentHolder?.run {
            // Steps back through web history first and finishes only when there is no earlier
            // page; with a null holder the block is skipped.
            if (canGoBack()){
                goBack()
            }else {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privacy_sdk_activity_privacy_webview)
        val paramSupport = CoreSupport.getSupport(IWebSupport::class.java)
        fragmentHolder = paramSupport?.getWebFragmentHolder()
        val intent:Intent? = intent
        if (intent != null) {
            url = getIntent().getStringExtra(INTENT_EXTRA_URL)

            // For example, data with a query of url=a%2Fb yields the address a/b.
            if (TextUtils.isEmpty(url) && intent.data != null) {
                url = Uri.decode(intent.data!!.getQueryParameter("url"))
            }
        }
        fragmentHolder?.run {
            setWebCallback(object : IWebViewCallback {
                override fun onWebReady(iWebViewHolder: IWebViewHolder) {}
                override fun onWebResume(iWebViewHolder: IWebViewHolder) {}
                override fun onWebPause(iWebViewHolder: IWebViewHolder) {}
                override fun onWebTitleGet(title: String) {
                    // Known rule pages get a fixed title instead of the page's own
                    if (url.equals(PrivacyUrlConstant.PRIVACY_URL,false)){
                        navigationBar?.setTitle("隐私政策")
                    }else if (url.equals(PrivacyUrlConstant.AGREEMENT_URL,false)){

                        navigationBar?.setTitle("用户协议")
                    }else{
                        // A null or unmatched url falls through to the page's own title, since
                        // equals with false compares case-sensitively.
                        navigationBar?.setTitle(title)
                    }
                }
            })
        }

        // No location request, and the system WebView is used.
        val s = WebFragmentConfig().also {
            it.needRequestLocation = false
            it.useSystemWeb = true
        }
        // The holder is initialised with the address before the fragment is added to the
        // container.
        fragmentHolder?.initWebFragment(url, null, s)
        fragmentHolder?.addWebFragment(supportFragmentManager, R.id.fragment_container);
        navigationBar?.setTitleMaxEms(8)
    }


}
