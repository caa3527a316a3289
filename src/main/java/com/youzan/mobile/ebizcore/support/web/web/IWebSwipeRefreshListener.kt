/*
 * Receives the pull-down refresh event together with the web view holder being refreshed.
 */
package com.youzan.mobile.ebizcore.support.web.web

/**
 * Web 页面下滑刷新监听
 *
 */
interface IWebSwipeRefreshListener {
    fun onRefresh(webView: IWebViewHolder)
}
