/*
 * Registers the lifecycle callback with the application at most once per process; the companion
 * flag makes later calls return early.
 */
package com.youzan.wantui

import android.app.Application

class ComponentLoader{
    companion object {
        private var loaded = false

        fun load(app: Application) {
            if (loaded) return
            loaded = true
            app.registerActivityLifecycleCallbacks(ComponentLifecycleCallBack())
        }
    }
}
