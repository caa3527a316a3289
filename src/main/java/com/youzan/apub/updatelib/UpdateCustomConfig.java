/*
 * Holds update notification and silent-update settings in one shared instance. The notification
 * icon, progress flag and multi-language texts live only in memory and return to their defaults
 * when the process restarts. The delay time and both silent-update switches are written through
 * PrefUtils and survive restarts. The PrefUtils instance is created on the first call that passes
 * a Context and reused afterwards, so later contexts are not used for it. Setters return the same
 * instance so calls can be chained.
 */
package com.youzan.apub.updatelib;

import android.content.Context;
import android.util.Log;

import androidx.annotation.DrawableRes;

import com.youzan.apub.updatelib.model.MultiLanguageData;
import com.youzan.apub.updatelib.util.GsonUtils;
import com.youzan.apub.updatelib.util.NetUtils;
import com.youzan.apub.updatelib.util.PrefUtils;

// UpdateCustomConfig 自定义配置
public class UpdateCustomConfig {

    private static class InstanceHolder {
        private static UpdateCustomConfig instance = new UpdateCustomConfig();
    }

    public static UpdateCustomConfig get() {
        return InstanceHolder.instance;
    }

    private int appNotificationIconRes;
    private boolean notificationProgressSupport;
    private PrefUtils prefUtils;
    private MultiLanguageData multiLanguageData;

    public MultiLanguageData getMultiLanguageData() {
        return multiLanguageData;
    }

    /**
     * Defaults are the launcher icon, no progress bar and default language data.
     */
    private UpdateCustomConfig() {
        appNotificationIconRes = R.mipmap.ic_launcher;
        notificationProgressSupport = false;
        multiLanguageData = new MultiLanguageData();
        get();
    }


    public int getAppNotificationIronRes() {
        return appNotificationIconRes;
    }

    public long getDelayNotifyUpdateTime(Context context) {
        if (prefUtils == null) {
            prefUtils = new PrefUtils(context);
        }
        // Returns 0 when no delay has been stored.
        return prefUtils.getLong("key_support_delay_notify_update_time", 0L);
    }

    public boolean isNotificationProgressSupport() {
        return notificationProgressSupport;
    }

    public boolean isSilentUpdate(Context context) {
        if (prefUtils == null) {
            prefUtils = new PrefUtils(context);
        }
        // Silent update needs all three conditions: the user switch (true unless set to false),
        // the support switch (false unless set to true) and a Wi-Fi connection. For example, if
        // support was never set, the result is false even on Wi-Fi.
        return prefUtils.getBoolean("key_silent_update_state", true)
                && isSilentUpdateSupport(context)
                && NetUtils.WifiConnected(context);
    }

    public boolean isSilentUpdateSupport(Context context) {
        if (prefUtils == null) {
            prefUtils = new PrefUtils(context);
        }
        return prefUtils.getBoolean("key_support_silent_update", false);
    }

    /**
     * setAppNotificationIcon 设置应用在通知栏展示的icon
     * 默认使用应用的icon作为通知栏的小图icon
     *
     * @param icon 必须是mipmap或者drawable目录下的资源id
     * @return UpdateCustomConfig config
     */
    public UpdateCustomConfig setAppNotificationIcon(
            @DrawableRes int icon) {
        appNotificationIconRes = icon;
        return this;
    }

    public UpdateCustomConfig setDelayNotifyUpdateTime(
            Context context,
            long time) {
        if (prefUtils == null) {
            prefUtils = new PrefUtils(context);
        }
        // Written at once under the same key that getDelayNotifyUpdateTime reads.
        prefUtils.putLong("key_support_delay_notify_update_time", time);
        return this;
    }

    /**
     * setMultiLanguageData 配置多语言文案信息
     *
     * @param data 参见MultiLanguageData
     * @return UpdateCustomConfig config
     */
    public UpdateCustomConfig setMultiLanguageData(
            String data) {
        try {
            // JSON that fails to parse, or that parses to null, keeps the previous data, and the
            // error is logged only at debug level.
            MultiLanguageData multiLanguageData = GsonUtils.INSTANCE.fromJson(data, MultiLanguageData.class);
            if (multiLanguageData != null) {
                this.multiLanguageData = multiLanguageData;
            }
        } catch (Exception e) {
            Log.d("custom config", "parse language data error");
        }
        return this;
    }

    /**
     * setSilentUpdateEnable 设置静默更新开关
     * 静默更新还需要支持静默更新的开关开启, 并且当前连接的是Wifi
     *
     * @param context context
     * @param update  update
     * @return UpdateCustomConfig config
     */
    public UpdateCustomConfig setSilentUpdateEnable(
            Context context,
            boolean update) {
        if (prefUtils == null) {
            prefUtils = new PrefUtils(context);
        }
        // This is the user switch. It has no effect unless the support switch has also been stored
        // as true.
        prefUtils.putBoolean("key_silent_update_state", update);
        return this;
    }

    /**
     * setSupportNotificationProgress 通知栏的进度条配置
     *
     * @param supportProgress supportProgress
     * @return UpdateCustomConfig config
     */
    public UpdateCustomConfig setSupportNotificationProgress(
            boolean supportProgress) {
        // Kept in memory only and not persisted.
        this.notificationProgressSupport = supportProgress;
        return this;
    }

    /**
     * setSupportSilentUpdate 配置是否支持静默更新,对于使用静默更新需要该开关权限
     *
     * @param context context
     * @param support support
     * @return UpdateCustomConfig config
     */
    public UpdateCustomConfig setSupportSilentUpdate(
            Context context,
            boolean support) {
        if (prefUtils == null) {
            prefUtils = new PrefUtils(context);
        }
        // This support switch is read by both isSilentUpdate and isSilentUpdateSupport.
        prefUtils.putBoolean("key_support_silent_update", support);
        return this;
    }
}
