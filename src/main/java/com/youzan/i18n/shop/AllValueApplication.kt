/*
 * Application entry point for the Flutter app. It installs MultiDex while the base context
 * attaches. In onCreate it then sets up account and remote services, routing, logging, updates,
 * crash reporting and push.
 */
package com.youzan.i18n.shop

import android.content.Context

import androidx.multidex.MultiDex

import com.alibaba.android.arouter.launcher.ARouter
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.XLog
import com.elvishew.xlog.printer.AndroidPrinter
import com.elvishew.xlog.printer.file.FilePrinter
import com.midelio.i18n_push_plugin.utils.INPushUtil
import com.tencent.bugly.crashreport.CrashReport
import com.youzan.apub.updatelib.UpdateManager
import com.youzan.i18n.mobile.utils.AppUtil
import com.youzan.mobile.account.ZanAccount
import com.youzan.mobile.remote.ZanRemote

import io.flutter.app.FlutterApplication

class AllValueApplication:FlutterApplication() {
    private fun initARouter() {
        // Router logging and debug mode are switched on only for debuggable builds, and before
        // ARouter.init so the init already runs with them.
        if (AppUtil.isApkInDebug(this)) {
            ARouter.openLog()     // 打印日志
            ARouter.openDebug()   // 开启调试模式
        }
        ARouter.init(this)
    }

    private fun initZanServices() {
        // ZanRemote.init returns the host configuration that the account singleton is built from,
        // so it must run first.
        val hostConfigs = ZanRemote.init(this, R.drawable.arrow_back)
        val account = ZanAccount.Builder(this, hostConfigs)
                .clientType(1)
                .build()
        ZanAccount.setSingletonInstance(account)
    }

    /**
     * The log files that nativeLog writes and archiveLogFiles zips, the update check and crash
     * reporting. Their keys are settings (res/values/app_settings.xml); with no Bugly app id, crash
     * reporting is not started.
     */
    private fun initLibraries() {
        // Every level is logged both to logcat and to files in the directory that
        // AppUtil.getLogsFileDir returns.
        XLog.init(LogLevel.ALL, AndroidPrinter(), FilePrinter.Builder(AppUtil.getLogsFileDir(this)).build())
        UpdateManager.get().init(this, getString(R.string.apub_key), getString(R.string.apub_base_url),
            getString(R.string.apub_server_key))
        val buglyAppId = getString(R.string.bugly_app_id)
        if (buglyAppId.isNotEmpty()) {
            CrashReport.initCrashReport(this, buglyAppId, AppUtil.isApkInDebug(this))
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installed right after super, so the secondary dex files are loaded before onCreate runs.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        initZanServices()
        initARouter()
        initLibraries()
        INPushUtil.init(this)
    }
}
