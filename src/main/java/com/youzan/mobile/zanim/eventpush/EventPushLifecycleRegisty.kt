/*
 * Ties event pushes to the IM lifecycle. A resume or a shop switch re-binds every registered push
 * type, and the other events do nothing.
 */
package com.youzan.mobile.zanim.eventpush

import com.youzan.mobile.zanim.IMLifecycle

object EventPushLifecycleRegisty : IMLifecycle {

  override fun onIMSwitchShop() {
    IMEventPush.onImResume()
  }

  override fun onIMResume() {
    IMEventPush.onImResume()
  }

  override fun onIMCreate() {
  }

  override fun onIMStop() {
  }

  override fun onIMLogout() {
  }
}
