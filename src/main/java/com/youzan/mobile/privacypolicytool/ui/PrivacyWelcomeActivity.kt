/*
 * Hosts the welcome fragment in its container and passes back presses to the module's registered
 * interface instead of closing.
 */
package com.youzan.mobile.privacypolicytool.ui

import android.os.Bundle
import com.youzan.mobile.privacypolicytool.R
import com.youzan.mobile.privacypolicytool.YzPrivacyPolicyModule

class PrivacyWelcomeActivity : BackableActivity() {
    override fun onBackPressed() {
        // With no interface registered, a back press does nothing and the activity stays open.
        YzPrivacyPolicyModule
            .yzPrivacyPolicyInterface
            ?.onActivityBackPressed(this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privacy_sdk_activity_privacy_welcome)
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, PrivacyWelcomeFragment()).commit()
    }
}
