/*
 * Lets a handler process an activity result for a web fragment holder and report whether it
 * consumed it.
 */
package com.youzan.mobile.ebizcore.support.web.web

import android.content.Intent

interface IWebOnActivityResult {
    /**
     * @return 返回 true ，已经处理成功回调，返回 false，未处理成功回调
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent, fragmentHolder: IWebFragmentHolder): Boolean
}
