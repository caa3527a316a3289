/*
 * Flutter host activity that connects ZanPush's resolve activity when created and keeps the Getui
 * push connection alive on every resume.
 */
package com.youzan.i18n.shop

import android.os.Bundle

import com.youzan.mobile.push.ZanPush

import io.flutter.embedding.android.FlutterFragmentActivity

class MainActivity : FlutterFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ZanPush.connectResolveActivity(this)

    }

    override fun onResume() {
        super.onResume()

        // 每次onResume确保个推在线
        ZanPush.makeSureGetuiAlive(this)

    }
}
