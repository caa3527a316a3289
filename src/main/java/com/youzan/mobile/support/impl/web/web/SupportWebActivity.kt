/*
 * Shows a web page on its own screen. openWeb starts the screen with the URL in an Intent extra.
 * onCreate inflates the layout, which also binds the toolbar, and asks the registered IWebSupport
 * for a fragment holder. The holder creates the web fragment and places it in the layout's
 * container. The holder's title callback feeds the action bar, and the back key steps through web
 * history before it closes the screen.
 */
package com.youzan.mobile.support.impl.web.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.youzan.mobile.ebizcore.support.CoreSupport
import com.youzan.mobile.ebizcore.support.web.web.IWebFragmentHolder
import com.youzan.mobile.ebizcore.support.web.web.IWebSupport
import com.youzan.mobile.ebizcore.support.web.web.IWebViewCallback
import com.youzan.mobile.support.impl.web.R

open class SupportWebActivity : AppCompatActivity() {

    /**
     * Looked up by initToolbar; stays null when the layout has no view with the toolbar id.
     */
    protected var mActionBarToolbar: Toolbar? = null
    private var webFragmentHolder: IWebFragmentHolder? = null

    companion object {

        /**
         * Intent extra key for the page URL, read back in onCreate.
         */
        const val EXTRA_URL = "web_url"

        @JvmStatic
        fun openWeb(context: Context?, url: String?, extras: Bundle? = null) {
            if (null != context && null != url) {
                val intent = Intent(context, SupportWebActivity::class.java)
                intent.putExtra(EXTRA_URL, url)
                extras?.let {
                    intent.putExtras(it)
                }
                context.startActivity(intent)
            }
        }
    }

    private fun loadWebFragment(url: String, extras: Bundle?) {
        // With no IWebSupport registered in CoreSupport the holder stays null, every later call on
        // it is skipped and back presses fall through to the default behavior. initWebFragment
        // must run before addWebFragment, which commits the fragment it built; the callback set
        // last is forwarded to that fragment.
        webFragmentHolder = CoreSupport.getSupport(
            IWebSupport::class.java
        )
            ?.getWebFragmentHolder()
        webFragmentHolder?.initWebFragment(
            url,
            extras
        )
        webFragmentHolder?.addWebFragment(
            supportFragmentManager,
            R.id.ebiz_support_default_web_container
        )
        webFragmentHolder?.setWebCallback(object :
            IWebViewCallback {
            override fun onWebTitleGet(title: String) {
                setTitle(title)
            }
        })
    }

    protected fun initToolbar() {
        // Runs on every setContentView; the lookup repeats only while no toolbar has been found.
        if (null == mActionBarToolbar) {
            mActionBarToolbar =
                findViewById(R.id.ebiz_support_web_default_toolbar_actionbar)
            if (null != mActionBarToolbar) {
                setSupportActionBar(mActionBarToolbar)
            }
        }
    }

    override fun onBackPressed() {
        // Pages back in the web history while there is one; otherwise the screen closes as usual.
        if (webFragmentHolder?.canGoBack() == true) {
            webFragmentHolder?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ebiz_support_default_web_activity)
        val webUrl = intent.getStringExtra(EXTRA_URL)
        // intent.extras still holds the URL entry as well as any extras given to openWeb.
        loadWebFragment(webUrl, intent.extras)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initToolbar()
    }

    /**
     * Titles go to the support action bar, so with no toolbar bound they are dropped.
     */
    override fun setTitle(@StringRes titleResId: Int) {
        supportActionBar?.setTitle(titleResId)
    }

    fun setTitle(titleStr: String) {
        supportActionBar?.title = titleStr
    }
}
