/*
 * Process-wide mutable holder for adminId and kdtId, both null until assigned.
 */
package com.youzan.mobile.zanim.state

object AdminIdStore {
    var adminId: String? = null
    var kdtId: String? = null
}
