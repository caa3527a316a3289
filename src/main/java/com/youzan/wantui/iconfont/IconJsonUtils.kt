/*
 * Reads icon-font JSON from the app's assets and turns it either into a glyph list or into a
 * string-resource XML file. readJsonToList supplies the raw text to both converters and to
 * YZIconFontInit. The converters parse that text with Gson into IconJsonBo and copy out its
 * glyphs. converJsonToXml also writes one string entry per glyph to strings.xml in external
 * storage and logs the path.
 */
package com.youzan.wantui.iconfont

import android.content.Context
import android.os.Environment
import android.util.Log
import android.util.Xml
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader

object IconJsonUtils {
    var TAG: String = "IconJsonUtils"
    /*
   * @fileName 为字体json文件
   * xml代码可以直接拷贝出来，导出到资源文件
   * */
    fun converJsonToXml(context: Context, fileName: String) {
        val json = readJsonToList(context, fileName)
        val iconJsonBO = Gson().fromJson(json, IconJsonBo::class.java)
        val list = ArrayList<IconJsonBo.GlyphsBean>()
        // If the asset could not be read (empty text, for which Gson returns null) or has no
        // glyphs array, this throws outside the try block and no file is written.
        list.addAll(iconJsonBO.glyphs!!)
        try {
            val file = File(Environment.getExternalStorageDirectory(), "strings.xml")
            Log.e(TAG, " xml文件路径 ，若需要导出xml文件，源目录为: $file")

            FileOutputStream(file).use { fos ->
            val serializer = Xml.newSerializer()
            serializer.setOutput(fos, "utf-8")
            serializer.startDocument("utf-8", true)

            serializer.startTag(null, "resources")
            for (bean in list) {
                serializer.startTag(null, "string")
                // For example, font_class "arrow-left" gives "if_arrow_left", the same rule
                // YZIconFontInit uses for default sources.
                val name = "if_" + bean.font_class?.replace("-", "_")
                serializer.attribute(null, "name", name)
                serializer.text(name)
                serializer.endTag(null, "string")
            }
            serializer.endTag(null, "resources")
            serializer.endDocument()
            }
        } catch (e: Exception) {
            Log.e(TAG, "error : $e")
        }

        Log.e(TAG, "文件解析结束")
        Log.e(TAG, "使用如下adb指定导出xml文件到mac： adb pull  xml文件路径    mac指定目录")
        Log.e(TAG, "例如 adb pull /storage/emulated/0/strings.xml /Users/someone/Desktop")

    }

    /**
     * Reads the fixed asset yziconfont.json and returns its glyphs; throws if the glyphs array is
     * absent.
     */
    fun convertJsonToXml(context: Context): List<IconJsonBo.GlyphsBean> {
        val json = readJsonToList(context, "yziconfont.json")
        val iconJsonBO = Gson().fromJson(json, IconJsonBo::class.java)
        val list = ArrayList<IconJsonBo.GlyphsBean>()
        list.addAll(iconJsonBO.glyphs!!)
        return list
    }

    fun readJsonToList(context: Context, fileName: String?): String {
        val builder = StringBuilder()
        // Lines are joined without separators, which JSON tolerates; an IOException is only
        // printed, so a missing asset yields an empty string rather than an error.
        try {
            BufferedReader(
                    InputStreamReader(context.assets.open(fileName))).use { bufReader ->
            var s: String? = bufReader.readLine()
            while (s != null) {
                builder.append(s)
                s = bufReader.readLine()
            }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return builder.toString()
    }
}
