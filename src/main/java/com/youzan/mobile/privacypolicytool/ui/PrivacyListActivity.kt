/*
 * Hosts PrivacyListFragment under a navigation bar and styles that bar. It sets the default title
 * first, then optional colors and a back icon from YzPrivacyPolicyModule.yzCustomInfo, and last a
 * title from the language JSON, so a non-empty translated title wins.
 */
package com.youzan.mobile.privacypolicytool.ui

import android.os.Bundle
import android.text.TextUtils
import com.youzan.mobile.privacypolicytool.R
import com.youzan.mobile.privacypolicytool.YzPrivacyPolicyModule
import com.youzan.mobile.privacypolicytool.data.MultilanguageData
import com.youzan.mobile.privacypolicytool.utils.LanguageJsonParseUtil

class PrivacyListActivity : BackableActivity() {

    private var multilanguageData: MultilanguageData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to come before the navigation bar calls below, because
        // BackableActivity.setContentView is what finds navigationBar.
        setContentView(R.layout.privacy_sdk_activity_privacy_list)

        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, PrivacyListFragment()).commit()
        navigationBar?.setTitle(getString(R.string.privacy_sdk_privacy))
        navigationBar?.setSplitLineVisible(false)
        // Each customization is applied only when its value is non-null, and the color value is
        // passed through toInt() first.
        YzPrivacyPolicyModule.yzCustomInfo?.appNavBarColor?.toInt()?.let { colorId ->
            navigationBar?.setBackgroundColor(colorId)
        }
        YzPrivacyPolicyModule.yzCustomInfo?.appNavBarTitleColor?.let {
            navigationBar?.setTitleTextColor(it)
        }
        YzPrivacyPolicyModule.yzCustomInfo?.appNavBarBackDrawable?.let {
            navigationBar?.setBackItemIcon(it)
        }

        applyLanguageTitle()
    }

    /**
     * 从语言 JSON 中解析并替换导航栏标题
     */
    private fun applyLanguageTitle() {
        val languageJson = YzPrivacyPolicyModule.yzPrivacyPolicyMultiLanguageInterface?.getLanguageJson()
        // Null or empty JSON keeps the default title, and an empty privacyListTitle does too.
        if (!languageJson.isNullOrEmpty()) {
            multilanguageData = LanguageJsonParseUtil.parseLanguageFromJson(languageJson)
            if (!TextUtils.isEmpty(multilanguageData?.privacyListTitle)) {
                navigationBar?.setTitle(multilanguageData?.privacyListTitle)
            }
        }
    }
}
