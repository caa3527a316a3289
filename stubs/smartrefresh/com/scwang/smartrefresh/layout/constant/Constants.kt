// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh): constants handed on to the served v2.
package com.scwang.smartrefresh.layout.constant

typealias RefreshState = com.scwang.smart.refresh.layout.constant.RefreshState
typealias SpinnerStyle = com.scwang.smart.refresh.layout.constant.SpinnerStyle
