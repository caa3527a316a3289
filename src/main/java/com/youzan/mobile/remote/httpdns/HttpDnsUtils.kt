/*
 * Resolves a host name through an HTTP DNS endpoint and emits the result through an RxJava
 * Observable. The name is DES-encrypted and hex-encoded into the query string. The body of a
 * successful reply is hex-decoded and decrypted. Both directions use the same key and
 * DES/ECB/PKCS5Padding, so output of encryptUseDES round-trips through decryptUseDES.
 */
package com.youzan.mobile.remote.httpdns

import com.youzan.mobile.remote.RxThreadManager
import com.youzan.mobile.remote.ZanRemote

import io.reactivex.Observable

import java.io.IOException
import java.security.Key
import java.util.Locale

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

object HttpDnsUtils {

    /**
     * Writes two lowercase hex digits per byte and pads single digits with a zero, so 0x0A becomes
     * "0a".
     */
    private fun bytesToHex(bs: ByteArray): String {
        val sb = StringBuilder("")
        for (b in bs) {
            // Masking with 0xFF drops sign extension, so byte -1 yields "ff", not "ffffffff".
            val str = Integer.toHexString(0xFF and b.toInt())
            if (str.length < 2) {
                sb.append(0)
            }
            sb.append(str)
        }
        return sb.toString()
    }

    private fun hexCharToByte(c: Char): Byte {
        return "0123456789ABCDEF".indexOf(c).toByte()
    }

    private fun hexToBytes(s: String): ByteArray {
        val s = s.uppercase(Locale.ROOT)
        // Each byte takes two characters, and an odd trailing character is ignored, so "ABC"
        // yields one byte, 0xAB.
        val arr = ByteArray(s.length / 2)
        val cs = s.toCharArray()
        for (i in arr.indices) {
            // Infix calls group left to right, giving (high shl 4) or low, so "1F" gives 16 or 15
            // = 31.
            arr[i] = (hexCharToByte(cs[i * 2]).toInt() shl 4 or hexCharToByte(cs[i * 2 + 1]).toInt()).toByte()
        }
        return arr
    }

    /**
     * Expects the hex form from encryptUseDES. Any failure, such as bad padding, is printed and
     * returns null.
     */
    fun decryptUseDES(secretKey: String): String? {
        try {
            val keyStr = "YOUR_KEY"  // DES 密钥
            //1，获取密钥
            val key: Key = SecretKeySpec(keyStr.toByteArray(), "DES")
            //2，获取加解密器
            val ci = Cipher.getInstance("DES/ECB/PKCS5Padding")
            //3，初始化解密模式
            ci.init(Cipher.DECRYPT_MODE, key)
            //4，拿加解密器字节，调用最终方法doFinal()
            val res = ci.doFinal(hexToBytes(secretKey))
            //5，转成字符串
            return String(res)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Padding fills whole 8-byte blocks, so a 5-byte name becomes 8 bytes, or 16 hex characters.
     */
    fun encryptUseDES(origin: String): String? {
        try {
            val keyStr = "YOUR_KEY"  // DES 密钥
            //1，获取密钥
            val key: Key = SecretKeySpec(keyStr.toByteArray(), "DES")
            //2，获取加解密器
            val ci = Cipher.getInstance("DES/ECB/PKCS5Padding")
            //3，初始化加密模式
            ci.init(Cipher.ENCRYPT_MODE, key)
            //4，拿加解密器字节，调用最终方法doFinal()
            val res = ci.doFinal(origin.toByteArray())
            //5，转成十六进制字符串
            return bytesToHex(res)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun getNetStrByHttpDnsAPI(hostName: String): Observable<String> {
        val encryptStr: String = encryptUseDES(hostName).toString()
        val url: String =
            RxThreadManager.getHttpDNSIP().toString() + "/d?dn=" + encryptStr + "&id=YOUR_HTTPDNS_ID"
        // The URL is fixed now, but the request is sent on each subscription.
        return Observable.create<String> { emitter ->
            ZanRemote.getHttpClient().newCall(Request.Builder().url(url).build())
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        emitter.onError(e)
                    }

                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {
                        // A success emits at most one decrypted value, then completes. An empty
                        // body or a failed decryption completes with no value.
                        if (response.isSuccessful) {
                            val byte = response.body()?.bytes()
                            if (byte != null) {
                                val str = String(byte)
                                if (str != null) {
                                    val decryptStr: String? = decryptUseDES(str)
                                    if (decryptStr != null)
                                        emitter.onNext(decryptStr)
                                }
                            }
                            emitter.onComplete()
                        } else {
                            response.close()
                            emitter.onError(Exception("http dns error"))
                        }
                    }
                })
        }
    }

    /**
     * Returns the same id literal sent in the query string.
     */
    fun getIdSecretByKey(): String {
        return "YOUR_HTTPDNS_ID"
    }
}
