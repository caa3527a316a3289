package com.youzan.mobile.account.behavior

/**
 * A third-party login: the user fields the partner returned and the partner's path segment.
 */
interface ThirdLoginSource : BehaviorSource {
    val thirdInformation: Map<String, Any?>
    val thirdLoginType: String
    fun source(): Int
}
