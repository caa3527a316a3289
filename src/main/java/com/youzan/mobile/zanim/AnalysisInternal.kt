/*
 * Holds two string constants, each with a value equal to its own name.
 */
package com.youzan.mobile.zanim

object AnalysisInternal {
  val ZIM_ACTIVE_USER = "ZIM_ACTIVE_USER"
  val ZIM_SOCKET_DISCONNECT = "ZIM_SOCKET_DISCONNECT"
}
