// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh): its api, constant, internal and listener names,
// handed on to the served v2 (io.github.scwang90 refresh-layout-kernel / refresh-footer-classics).
@file:Suppress("unused")

package com.scwang.smartrefresh.layout.api

typealias RefreshLayout = com.scwang.smart.refresh.layout.api.RefreshLayout
typealias RefreshHeader = com.scwang.smart.refresh.layout.api.RefreshHeader
typealias RefreshFooter = com.scwang.smart.refresh.layout.api.RefreshFooter
typealias RefreshKernel = com.scwang.smart.refresh.layout.api.RefreshKernel
typealias RefreshInternal = com.scwang.smart.refresh.layout.api.RefreshComponent
