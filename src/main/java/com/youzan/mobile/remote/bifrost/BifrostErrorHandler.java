/*
 * Callback receiving the throwable whenever a Bifrost interface call fails.
 */
package com.youzan.mobile.remote.bifrost;

import androidx.annotation.NonNull;

public interface BifrostErrorHandler {

    /**
     * 当调用Bifrost接口异常时该方法会被触发
     */
    void whenError(@NonNull Throwable throwable);

}
