package com.youzan.mobile.push

/**
 * Description:账号信息的适配器
 */
interface AccountAdapter {
    /**
     * 提供推送的店铺ID
     */
    fun getKdtId(): String?

    /**
     * 提供推送的账号ID
     */
    fun getAdminId(): String?
}
