/*
 * A public singleton that is the entry point to the update library. Its init overloads first store
 * optional settings in UpdateCustomConfig, then pass the credentials to UpdateManagerWorker, and
 * they return this for chaining. The check methods forward to the worker's fetch, which reads the
 * share and server built by the worker's init task.
 */
package com.youzan.apub.updatelib;

import android.content.Context;

import androidx.annotation.DrawableRes;

public class UpdateManager {


    /**
     * Taken from the worker singleton when this object is built, so every UpdateManager call goes
     * to the same worker.
     */
    private UpdateManagerWorker worker = UpdateManagerWorker.get();

    private static class UpdateManagerHolder {
        private static UpdateManager instance = new UpdateManager();
    }


    public static UpdateManager get() {
        return UpdateManagerHolder.instance;

    }

    private UpdateManager() {

    }


    public UpdateManager init(Context context, String apubKey, String baseUrl, String serverKey) {
        worker.init(context, apubKey, baseUrl, serverKey);
        return this;
    }


    /**
     * The four-argument init forwards here with an empty channel.
     */
    public UpdateManager init(Context context, String apubKey, String baseUrl, String serverKey, String channel) {


        worker.initWithChannel(context, apubKey, baseUrl, serverKey, channel);
        return this;
    }

    /**
     * @param supportSilentUpdate 是否支持静默升级
     * @param iconId              升级通知栏图标
     */
    public UpdateManager init(Context context, String apubKey, String baseUrl, String serverKey, boolean supportSilentUpdate, @DrawableRes int iconId) {


        // The settings are written first, and then the four-argument init queues the worker setup.
        UpdateCustomConfig.get().setSupportSilentUpdate(context, supportSilentUpdate).setAppNotificationIcon(iconId);
        return init(context, apubKey, baseUrl, serverKey);
    }

    public UpdateManager init(Context context, String apubKey, String baseUrl, String serverKey, String channel, boolean supportSilentUpdate, @DrawableRes int iconId) {


        UpdateCustomConfig.get().setSupportSilentUpdate(context, supportSilentUpdate).setAppNotificationIcon(iconId);
        return init(context, apubKey, baseUrl, serverKey, channel);
    }

    /**
     * @param delayNotifyTime 新版本首次打开后未满 delayNotifyTime 毫秒时不通知更新
     */
    public UpdateManager init(Context context, String apubKey, String baseUrl, String serverKey, String channel, boolean supportSilentUpdate, @DrawableRes int iconId, long delayNotifyTime) {


        // The delay is read back by UpdateManagerWorker.isNotifyDelayPassed, which measures it
        // from the first open of the current version.
        UpdateCustomConfig.get().setSupportSilentUpdate(context, supportSilentUpdate).setAppNotificationIcon(iconId).setDelayNotifyUpdateTime(context, delayNotifyTime);
        return init(context, apubKey, baseUrl, serverKey, channel);
    }


    /**
     * Uses the default UI (customUi false), with ignoreUpdateRequest set to true.
     */
    public void checkByDefault() {
        worker.fetchUpdate(false, true);
    }

    public void checkByDefault(boolean ignoreUpdateRequest) {
        worker.fetchUpdate(false, ignoreUpdateRequest);
    }


    public void checkByCusUi() {
        worker.fetchUpdate(true, true);
    }

    public void checkByCusUi(boolean ignoreUpdateRequest) {
        worker.fetchUpdate(true, ignoreUpdateRequest);
    }

    public void getCurrentVersion(VersionInfoCallback callback) {
        worker.fetchCurrentVersion(callback);
    }


    /**
     * Queued onto the worker's conditions. A duplicate key is logged and then overwritten.
     */
    public UpdateManager addCondition(String key, String value) {
        this.worker.addCondition(key, value);
        return this;
    }


}
