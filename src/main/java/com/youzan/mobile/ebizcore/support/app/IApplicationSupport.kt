/*
 * Declares nullable accessors for the host Application and its name, version and channel.
 */
package com.youzan.mobile.ebizcore.support.app

import android.app.Application

/**
 * @hide
 */
interface IApplicationSupport  {
    fun getApplication():Application?
    fun getAppName():String?
    fun getAppVersion():String?
    fun getAppChannel():String?
}
