/*
 * Subclasses the compat vector drawable so one named path's fill colour can be changed after
 * inflation. The factory reads a drawable XML resource, moves its parser to the root tag and
 * inflates a new instance from it. After that, callers can recolour individual paths by name.
 */
package androidx.vectordrawable.graphics.drawable

import android.content.res.Resources
import android.util.Log
import android.util.Xml
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.lang.reflect.InvocationTargetException

class HookDrawable : VectorDrawableCompat() {
    fun setPathColor(pathName: String, @ColorInt color: Int) {
        // When no element in the inflated tree has this name the method does nothing.
        val vPath = super.getTargetByName(pathName)
        if (vPath != null) {
            val vPathClass: Class<*> = vPath.javaClass
            try {
                // The setter is found by reflection on the runtime class of the target with one
                // primitive int parameter, so the target must declare setFillColor itself.
                val m = vPathClass.getDeclaredMethod("setFillColor", Int::class.javaPrimitiveType)
                m.isAccessible = true
                m.invoke(vPath, color)
                // Caching is turned off only after a successful recolour, so the next draw renders
                // the tree again instead of reusing a bitmap painted with the old colour.
                setAllowCaching(false)
            } catch (e: NoSuchMethodException) {
                // Every reflection failure is printed and swallowed, so the caller gets no signal
                // that the colour was left unchanged.
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }

    }

    companion object {
        fun create(
            res: Resources,
            @DrawableRes resId: Int,
            theme: Resources.Theme?
        ): HookDrawable? {
            val parser = res.getXml(resId)
            try {
                val attrs = Xml.asAttributeSet(parser)
                var type: Int
                type = parser.next()
                // Skips the XML declaration, whitespace and comments until the first element or
                // the end of input.
                while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                    type = parser.next()
                }
                // Reaching END_DOCUMENT without an element means an empty resource, which is
                // reported through the same catch as a malformed file.
                if (type != XmlPullParser.START_TAG) {
                    throw XmlPullParserException("No start tag found")
                }
                val drawable = HookDrawable()
                drawable.inflate(res, parser, attrs, theme)
                return drawable
            } catch (e: XmlPullParserException) {
                Log.e("VectorDrawableCompat", "parser error", e)
            } catch (e: IOException) {
                Log.e("VectorDrawableCompat", "parser error", e)
            } finally {
                // The parser is closed on every path, including the early return of a successfully
                // inflated drawable.
                parser.close()
            }
            // Reached only after a parse or IO error was logged.
            return null
        }
    }
}
