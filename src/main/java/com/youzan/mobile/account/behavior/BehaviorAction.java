package com.youzan.mobile.account.behavior;

import com.youzan.mobile.account.ui.BehaviorPresenter;

/**
 * An account action guarded by the risk-control check of BehaviorTouchListener.
 */
public interface BehaviorAction {
    BehaviorSource getBehaviorSource();

    BehaviorCallback<?> getBehaviorCallback();

    boolean behaviorCheckEnable();

    void onCheckSuccess(BehaviorPresenter presenter);

    void onCheckFailed(Throwable throwable);
}
