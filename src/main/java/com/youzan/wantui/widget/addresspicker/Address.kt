package com.youzan.wantui.widget.addresspicker

/**
 * One level of the address tree; an address without children is a leaf.
 */
data class Address(var name: String? = null, var childAddress: List<Address>? = null)
