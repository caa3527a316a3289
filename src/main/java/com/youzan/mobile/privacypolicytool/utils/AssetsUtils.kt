/*
 * Reads a text file from the app's assets into a single string, or returns null when the file
 * cannot be read.
 */
package com.youzan.mobile.privacypolicytool.utils

import android.content.Context
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader

class AssetsUtils {

    companion object {
        /**
         * Each line is appended with a trailing \n, so "a\r\nb" becomes "a\nb\n" and an empty file
         * gives an empty string. A null context leaves the stream null and the reader constructor
         * then throws. The generic catch turns that into a null result, as it does for a missing
         * asset.
         */
        fun readAssetFile(context: Context?, assetFileName: String): String? {
            var textContent: String? = null
            try {
                val inputStream = context?.assets?.open(assetFileName)
                val bufferedReader = BufferedReader(InputStreamReader(inputStream))
                var eachLine: String? = ""
                val builder = StringBuilder()
                while (bufferedReader.readLine().also { eachLine = it } != null) {
                    builder.append(eachLine)
                    builder.append("\n")
                }
                bufferedReader.close()
                textContent = builder.toString()
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return textContent
        }
    }

}
