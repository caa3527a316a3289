package com.youzan.mobile.ebizcore.support.web.jsbridge

import com.youzan.mobile.ebizcore.support.web.web.IWebViewHolder

/**
 * A native handler for one JS method; a name ending in "-O" listens on the compat channel.
 */
interface IJsBridgeCall {
    fun method(): String

    /**
     * True when handled, which ends that pass over the handlers.
     */
    fun onJsAction(webView: IWebViewHolder, jsMethodData: IJsMethod?): Boolean
}
