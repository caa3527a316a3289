/*
 * Holds back an update prompt until the user reaches a page named in the server's upgrade-control
 * list. setInfo stores the shared context and the VersionInfo. openPageUpdate then watches every
 * activity creation, and when control is non-zero it compares the activity's simple class name
 * with the list. If the activity is not listed, fragment-creation callbacks are registered on it
 * so its fragments are matched by name too. A match sends the check result through
 * UpdateEventCenter with that page's description and update type. sendPageCheckForNewVersion lets
 * the caller test the listed pages with its own predicate instead.
 */
package com.youzan.apub.updatelib;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.fragment.app.FragmentActivity;

import com.youzan.apub.updatelib.model.PageInfo;
import com.youzan.apub.updatelib.model.VersionInfo;

public class PageUpdateManage {

    /**
     * The holder class delays creating the singleton until get is first called, and JVM class
     * initialization runs that creation once.
     */
    private static class InstanceHolder {
        private static PageUpdateManage instance = new PageUpdateManage();
    }

    public static PageUpdateManage get() {
        return InstanceHolder.instance;
    }

    /**
     * Both fields are set together by setInfo. The activity callback returns early while
     * versionInfo is still null.
     */
    private UpdateShare share;
    private VersionInfo versionInfo;

    private PageUpdateManage() {

    }

    private void checkActivityPage(String pageName, Activity activity) {
        // A listed activity sends the event and stops here. Otherwise its fragments are watched,
        // because the controlled page may be a fragment inside it. With no control list, true is
        // returned and no fragment watching is added.
        if (sendPageUpdateIfControlled(pageName)) return;
        registerActivityCallbacks(activity);
    }

    /**
     * 注册页面的创建监听
     *
     * @param activity 进行监听的页面的Activity
     */
    private void registerActivityCallbacks(Activity activity) {
        // FragmentActivity subclasses are watched through the androidx fragment manager, and plain
        // activities through the framework manager.
        if (activity instanceof FragmentActivity) {
            registerSupportFragmentCallbacks((FragmentActivity) activity);

        } else {
            registerActivityFragmentCallbacks(activity);
        }
    }

    /**
     * 注册activity（support v4）下fragment创建事件
     *
     * @param activity 进行监听的页面的Activity
     */
    private void registerSupportFragmentCallbacks(FragmentActivity activity) {
        androidx.fragment.app.FragmentManager manager = activity.getSupportFragmentManager();
        // The true flag makes callbacks fire for nested child fragments as well, so a listed
        // fragment at any depth is matched by its simple class name.
        manager.registerFragmentLifecycleCallbacks(
                new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentCreated(androidx.fragment.app.FragmentManager fm,
                            androidx.fragment.app.Fragment f, Bundle savedInstanceState) {
                        String fragmentName = f.getClass().getSimpleName();
                        sendPageUpdateIfControlled(fragmentName);
                    }
                }, true);
    }

    /**
     * 注册activity下fragment创建事件
     *
     * @param activity 进行监听的页面的Activity
     */
    private void registerActivityFragmentCallbacks(Activity activity) {
        // Framework fragment lifecycle callbacks exist only from API 26 (O). Below that nothing is
        // registered, so fragments in plain activities are not checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.FragmentManager manager = activity.getFragmentManager();
            manager.registerFragmentLifecycleCallbacks(new android.app.FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentCreated(android.app.FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                    String fragmentName = f.getClass().getSimpleName();
                    sendPageUpdateIfControlled(fragmentName);
                }
            }, true);
        }
    }

    /**
     * 发送页面更新事件的实现
     *
     * @param pageName 需要检测更新的页面名称
     * @return true：没有需要控制的页面列表，或传入的页面名包含在所需要控制的页面列表中且事件已经发送，不需要进行后续fragment监听；
     * false：传入的页面名不在需要控制的页面列表中，事件没有发送，需要对fragment创建事件进行监听。
     */
    private boolean sendPageUpdateIfControlled(String pageName) {
        // Missing params or a missing control list count as nothing to control. Returning true
        // tells the caller not to add fragment listeners.
        if (versionInfo.getParams() == null || versionInfo.getParams().getUpgradeControl() == null) return true;
        // The first entry whose name exactly equals pageName wins. For example, with the list
        // [MainActivity, PayFragment] and pageName PayFragment, one event is sent with
        // PayFragment's description and update type.
        for (PageInfo page : versionInfo.getParams().getUpgradeControl()) {
            if (page.getPageName().equals(pageName)) {
                UpdateEventCenter.get().sendCheckResultForNewVersionPage(share.getApp(),
                        versionInfo.getPackageId(),
                        page.getDescription(),
                        versionInfo.getFileUrl(),
                        versionInfo.getVersion(),
                        page.getUpdateType(),
                        pageName);
                return true;
            }
        }
        return false;
    }

    /**
     * 开启该功能
     *
     * @param app Application对象实例
     */
    public void openPageUpdate(Application app) {
        // Only creation is observed, so activities created before this call are never checked.
        app.registerActivityLifecycleCallbacks
                (new ActivityLifecycleCallbacksAdapter() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        // A control value of 0 turns page-gated updating off. The null check also
                        // skips activities created before setInfo.
                        if (versionInfo == null || versionInfo.getControl() == 0) {
                            return;
                        }
                        String activityName = activity.getClass().getSimpleName();
                        PageUpdateManage.this.checkActivityPage(activityName, activity);
                    }
                });
    }

    /**
     * 发送检测过程中缓存的更新
     *
     * @param function 传入判断方法
     */
    public void sendPageCheckForNewVersion(@NonNull Function<String, Boolean> function) {
        // Returns without calling the predicate when there is no list or the list is empty.
        if (versionInfo == null || versionInfo.getParams() == null || versionInfo.getParams().getUpgradeControl() == null ||
                versionInfo.getParams().getUpgradeControl().isEmpty()) {
            return;
        }
        for (PageInfo page : versionInfo.getParams().getUpgradeControl()) {
            try {
                // Stops at the first page the predicate accepts, so each call sends at most one
                // event. An exception from the predicate or from sending is logged, and the loop
                // moves on to the next page.
                if (function.apply(page.getPageName())) {
                    UpdateEventCenter.get().sendCheckResultForNewVersionPage(share.getApp(), versionInfo.getPackageId(),
                            page.getDescription(), versionInfo.getFileUrl(), versionInfo.getVersion(),
                            page.getUpdateType(), page.getPageName());
                    break;
                }
            } catch (Exception exception) {
                Log.e("PageUpdateManage", exception.getMessage());
            }
        }
    }

    /**
     * share supplies the Application that is passed with each event.
     */
    public void setInfo(@NonNull UpdateShare share, @NonNull VersionInfo versionInfo) {
        this.share = share;
        this.versionInfo = versionInfo;
    }
}
