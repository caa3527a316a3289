// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh), which no registry serves: the v1 names the code
// imports, handed on to the served v2 (io.github.scwang90 refresh-layout-kernel / refresh-footer-classics).
package com.scwang.smartrefresh.layout

typealias SmartRefreshLayout = com.scwang.smart.refresh.layout.SmartRefreshLayout
