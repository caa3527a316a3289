package com.youzan.mobile.zanim

/**
 * Told about the IM session's lifecycle by CoreIMManager.
 */
interface IMLifecycle {
    fun onIMSwitchShop()

    fun onIMResume()

    fun onIMCreate()

    fun onIMStop()

    fun onIMLogout()
}
