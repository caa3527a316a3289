/*
 * Navigation commands that a wrapped web view offers to the web support code.
 */
package com.youzan.mobile.ebizcore.support.web.web

interface IWebAction {
    fun loadUrl(url: String)
    fun reload()
    fun canGoBack(): Boolean
    fun goBack()
}
