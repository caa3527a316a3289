/*
 * Base screen that routes a YZNavigationBar's back and close buttons to the activity and slides in
 * on entry and out on exit. navigationBar stays null, and the title setters do nothing, until
 * setContentView inflates a layout holding R.id.nav_bar.
 */
package com.youzan.mobile.privacypolicytool.ui

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.youzan.mobile.privacypolicytool.R
import com.youzan.wantui.widget.YZNavigationBar

/**
 * 带导航栏返回与关闭处理的基础 Activity
 */

open class BackableActivity : AppCompatActivity() {

    var navigationBar: YZNavigationBar? = null

    fun customerEnterAnim() {
        overridePendingTransition(R.anim.privacy_sdk_right_in, R.anim.privacy_sdk_left_out)
    }

    fun customerExitAnim() {
        overridePendingTransition(R.anim.privacy_sdk_left_in, R.anim.privacy_sdk_right_out)
    }

    /**
     * overridePendingTransition has to follow finish() to change the closing transition.
     */
    override fun finish() {
        super.finish()
        customerExitAnim()
    }

    /**
     * Skips super, so only the navigation bar shows the title.
     */
    override fun setTitle(@StringRes titleResId: Int) {
        navigationBar?.setTitle(resources.getString(titleResId))
    }

    fun setTitle(titleStr: String) {
        navigationBar?.setTitle(titleStr)
    }


    protected fun onActionBack() {
        // An IllegalStateException from onBackPressed, such as one thrown after state is saved, is
        // printed instead of crashing the screen.
        try {
            onBackPressed()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    protected fun initToolbar() {
        if (navigationBar == null) {
            navigationBar = findViewById<YZNavigationBar>(R.id.nav_bar)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        customerEnterAnim()
        super.onCreate(savedInstanceState)
    }

    /**
     * The bar is looked up only after inflation. Back goes through onBackPressed, while close
     * finishes directly.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initToolbar()
        supportActionBar?.hide()
        navigationBar?.listener = object : YZNavigationBar.IOnItemClickListener {
            override fun onBackPress(navBar: YZNavigationBar) {
                onActionBack()
            }

        }
        navigationBar?.setCloseListener(object : YZNavigationBar.IOnCloseClickListener {
            override fun onCloseClick(navBar: YZNavigationBar) {
                finish()
            }

        })
    }
}
