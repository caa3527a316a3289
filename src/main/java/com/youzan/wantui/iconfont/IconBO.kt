package com.youzan.wantui.iconfont

import androidx.annotation.Keep

/**
 * unicode holds an HTML hex entity such as "&#xe601;", built by YZIconFontInit.
 */
@Keep
class IconBO {
    var name: String? = null
    var unicode: String? = null
}
