/*
 * Computes MD5 digests as lowercase 32-character hex strings from a byte array, a file or an input
 * stream. The file variant opens a stream, hands it to the stream variant and always closes it
 * afterwards through closeQuietly. Every variant returns null on any exception instead of
 * throwing.
 */
package com.youzan.apub.updatelib.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {

    private static char[] hexDigits = {//用来将字节转换成16进制表示的字符
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    public static void closeQuietly(Closeable closeable){
        try{
            if (closeable!= null){
                closeable.close();
            }
        }catch (IOException e){
            Log.w("MD5Util", "Failed to close resource", e);
        }
    }

    public static String getMD5(byte[] data){
        try{
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            byte[] encryData = messageDigest.digest();
            int j = encryData.length;
            char str[] = new char[j*2];
            int k = 0;
            for (int i=0; i<j; i++){
                byte byte0 = encryData[i];
                // The byte is sign-extended to int before the shift, and masking with 0xf keeps
                // only the high nibble, so 0xAB gives 'a' here and 'b' on the next line.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        }catch (Exception e){
            return null;
        }
    }


    public static String getMD5(File file){
        if (file != null && file.exists()){
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                return getMD5(is);
            }catch (Exception e){
                return null;
            }finally {
                // Runs even after the return in the try; is stays null if the FileInputStream
                // constructor threw, which closeQuietly ignores.
                closeQuietly(is);
            }
        }
        // A null or missing file gives null, the same as a read failure.
        return null;
    }

    public static final String getMD5(InputStream ins){
        if (ins == null){
            return null;
        }
        try {
            BufferedInputStream inputStream = new BufferedInputStream(ins);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder builder = new StringBuilder(32);
            int len = 0;
            byte[] buffer = new byte[1024 * 100];    //100k
            // Only len bytes are hashed because the last read usually fills the 100 KB buffer only
            // partly.
            while((len = inputStream.read(buffer)) != -1){
                digest.update(buffer, 0 ,len);
            }
            byte[] tmp = digest.digest();
            for (int i=0; i<tmp.length; i++){   //数据转入16进制
                // Adding 0x100 forces three hex digits so substring(1) keeps two with a leading
                // zero: byte 0x05 becomes "105", then "05".
                builder.append(Integer.toString((tmp[i] & 0xff)+ 0x100,16).substring(1));
            }
            return builder.toString();
        }catch (Exception e){
            return null;
        }

    }
}
