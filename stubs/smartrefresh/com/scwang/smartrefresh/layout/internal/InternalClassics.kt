// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh): the classic header/footer base, handed on to the
// served v2 ClassicsAbstract (io.github.scwang90 refresh-footer-classics).
package com.scwang.smartrefresh.layout.internal

typealias InternalClassics<T> = com.scwang.smart.refresh.classics.ClassicsAbstract<T>
