/*
 * Keeps an in-memory cache, keyed by source name, that maps icon names to HTML hex entities parsed
 * from asset JSON files. Both public add methods load a source at most once and differ only in how
 * they form icon names. readUnicodeFromSource then looks names up in that cache. YZIconFontView
 * calls an add method before each lookup, so the first load of each source name is the one kept.
 */
package com.youzan.wantui.iconfont

import android.content.Context
import android.util.Log
import com.google.gson.Gson

object YZIconFontInit {

    private var tag: String = "IconFontInit"
    private val iconSources: HashMap<String, ArrayList<IconBO>> = HashMap<String, ArrayList<IconBO>>()
    var DEDAULSOURCENAME = "yziconfont"

    private fun loadIconSource(context: Context, iconSourceName: String, isDefaultAlgorithm: Boolean) {
        // Repeat loads are refused, so a later call with the other naming rule for the same source
        // name changes nothing.
        if (iconSources.containsKey(iconSourceName)) {
            Log.e(tag, "iconSourceName is repeat")
            return
        }
        val json = IconJsonUtils.readJsonToList(context, iconSourceName + ".json")
        val iconJsonBO = Gson().fromJson(json, IconJsonBo::class.java)
        val list: ArrayList<IconBO> = ArrayList<IconBO>()
        // An empty list is stored even when the JSON was unreadable, so that source is not
        // retried.
        if (iconJsonBO != null) {
            if (iconJsonBO.glyphs != null) {
                val lists = iconJsonBO.glyphs!!
                for (glyphs: IconJsonBo.GlyphsBean in lists) {
                    val name = if (isDefaultAlgorithm) "if_" + glyphs.font_class?.replace("-", "_")
                    else glyphs.font_class
                    // Stored as an HTML hex entity, e.g. unicode "e601" gives "&#xe601;", which
                    // YZIconFontView decodes into the glyph.
                    val unicode = "&#x" + glyphs.unicode + ";"
                    val bo = IconBO()
                    bo.name = name
                    bo.unicode = unicode
                    list.add(bo)
                }
            }
        }
        iconSources[iconSourceName] = list
    }

    /**
     * 增加当前的iconSourceName
     */
    fun addCustomerIconTypeSource(context: Context, iconSourceName: String) {
        loadIconSource(context, iconSourceName, false)
    }

    fun addIconTypeSource(context: Context, iconSourceName: String) {
        loadIconSource(context, iconSourceName, true)
    }


    fun readUnicodeFromSource(iconSourceName: String, iconName: String): String {
        val iconBOS = iconSources[iconSourceName]
        //如果没有找到，返回空字段
        var result = ""
        if (iconBOS == null) return result
        // Linear scan in which the first entry with a matching name wins; a source that was never
        // loaded, or a name that is absent, yields an empty string.
        for (bo in iconBOS) {
            if (iconName == bo.name) {
                val unicode: String? = bo.unicode
                result = unicode ?: ""
                break
            }
        }
        return result
    }

}
