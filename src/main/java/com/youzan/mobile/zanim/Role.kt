package com.youzan.mobile.zanim

/**
 * The role of the signed-in IM user; type is sent as the analytics "roletype".
 */
enum class Role(val type: String) {
    USER("user")
}
