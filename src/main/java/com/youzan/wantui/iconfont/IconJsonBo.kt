/*
 * Gson target for an icon-font JSON file; the snake_case property names match the JSON keys, and
 * @Keep stops shrinking from renaming them so the mapping holds.
 */
package com.youzan.wantui.iconfont

import androidx.annotation.Keep

@Keep
class IconJsonBo {
    var css_prefix_text: String? = null
    var description: String? = null
    var font_family: String? = null
    var name: String? = null
    var id: String? = null

    var glyphs: List<GlyphsBean>? = null

    @Keep
    class GlyphsBean {

        var icon_id: String? = null
        var name: String? = null
        var font_class: String? = null
        var unicode: String? = null
        var unicode_decimal: Int = 0
    }
}
