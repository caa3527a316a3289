package com.youzan.i18n.shop

import android.content.Context

import androidx.multidex.MultiDex

import com.alibaba.android.arouter.launcher.ARouter
import com.midelio.i18n_push_plugin.utils.INPushUtil
import com.youzan.i18n.mobile.utils.AppUtil
import com.youzan.mobile.account.ZanAccount
import com.youzan.mobile.remote.ZanRemote

import io.flutter.app.FlutterApplication

class AllValueApplication:FlutterApplication() {
    private fun initARouter() {
        // Logging and debug mode must be switched on before ARouter.init to take effect.
        if (AppUtil.isApkInDebug(this)) {
            ARouter.openLog()     // 打印日志
            ARouter.openDebug()   // 开启调试模式
        }
        ARouter.init(this)
    }

    private fun initZanServices() {
        val hostConfigs = ZanRemote.init(this, R.drawable.arrow_back)
        val account = ZanAccount.Builder(this, hostConfigs)
                .clientType(1)
                .build()
        ZanAccount.setSingletonInstance(account)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Must run before any class from a secondary dex loads, which is why it precedes onCreate.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Runs first because the account needs the host configs that ZanRemote.init returns.
        initZanServices()
        initARouter()
        INPushUtil.init(this)
    }
}
