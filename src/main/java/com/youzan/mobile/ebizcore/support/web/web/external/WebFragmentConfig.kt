/*
 * Holds mutable flags for location requests, system web use, progress display and swipe refresh.
 */
package com.youzan.mobile.ebizcore.support.web.web.external

class WebFragmentConfig {

    var needRequestLocation: Boolean = true
    var useSystemWeb: Boolean = false
    var isShowProgress: Boolean = false
    var isSwipeRefreshEnable: Boolean = true

    companion object {

        /**
         * The getter builds a new instance on each access, so changes made to it are not kept.
         */
        @JvmStatic
        val default: WebFragmentConfig
            get() = WebFragmentConfig()

    }
}
