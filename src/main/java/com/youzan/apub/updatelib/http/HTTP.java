/*
 * Blocking HTTP helpers over HttpURLConnection, all sharing openConnection2 for 15-second
 * timeouts. down streams a GET body into a file and reports progress, success or error through a
 * DownListener. get and post read the whole UTF-8 body, parse it with Gson as a CarmenResponse
 * using the caller's Type, and wrap either that result or the caught Throwable in a Response. None
 * of the three throws to its caller.
 */
package com.youzan.apub.updatelib.http;

import androidx.annotation.NonNull;

import com.youzan.apub.updatelib.DownListener;
import com.youzan.apub.updatelib.util.GsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HTTP {


  private static HttpURLConnection openConnection2(String url, String method) throws IOException {
    URL u = new URL(url);
    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
    conn.setConnectTimeout(15000);
    conn.setReadTimeout(15000);
    conn.setRequestMethod(method);
    // doOutput must be set before connect so that post can later write a request body.
    if (method.equals("POST")) {
      conn.setDoOutput(true);
    }
    conn.connect();
    return conn;
  }

  /**
   * Reports each outcome to downListener instead of throwing; a non-200 status is turned into a
   * Throwable and sent to onError.
   */
  public static void down(@NonNull String url, File file, DownListener downListener) {
    InputStream in = null;
    HttpURLConnection connection = null;
    FileOutputStream fileOutputStream = null;
    try {
      connection = openConnection2(url, "GET");
      int res = connection.getResponseCode();
      if (res == HttpURLConnection.HTTP_OK) {
        in = connection.getInputStream();
        fileOutputStream = new FileOutputStream(file);
        int len = -1;
        // Copies in 4 KB chunks, calling progress after each chunk with the running byte count.
        byte[] bs = new byte[1024 * 4];
        // getContentLength returns -1 when the server sends no length, so total can be -1 in
        // progress callbacks.
        long total = connection.getContentLength();
        long read = 0;
        while ((len = in.read(bs)) != -1) {
          fileOutputStream.write(bs, 0, len);
          read += len;
          downListener.progress(read, total);
        }
        fileOutputStream.flush();
        fileOutputStream.close();
        downListener.succeed(file);
      } else {
        throw new Throwable("请求错误" + res);
      }
    } catch (Throwable throwable) {
      downListener.onError(throwable);
    } finally {
      // Runs on both success and error paths so the connection and both streams are released.
      if (connection != null) {
        connection.disconnect();
      }
      if (fileOutputStream != null) {
        try {
          fileOutputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }


  @NonNull
  public static <T> Response<T> get(@NonNull String url, Type type) {
    InputStream in = null;
    HttpURLConnection connection = null;
    try {
      connection = openConnection2(url, "GET");
      int res = connection.getResponseCode();
      if (res == HttpURLConnection.HTTP_OK) {
        in = connection.getInputStream();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int len = -1;
        byte[] bs = new byte[1024 * 4];
        while ((len = in.read(bs)) != -1) {
          byteArrayOutputStream.write(bs, 0, len);
        }
        byteArrayOutputStream.flush();
        // The body is decoded as UTF-8 and trimmed before parsing, so surrounding whitespace or
        // newlines do not reach Gson.
        String b = new String(byteArrayOutputStream.toByteArray(), "UTF-8").trim();
        byteArrayOutputStream.close();
        CarmenResponse<T> t = GsonUtils.INSTANCE.fromJson(b, type);
        return new Response<>(t);
      } else {
        throw new Throwable("请求错误" + res);
      }
    } catch (Throwable throwable) {
      // Network, status and parse failures all come back as a Response holding the throwable.
      return new Response<>(throwable);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @NonNull
  public static <T> Response<T> post(@NonNull String url, Map<String, Object> data, Type type) {
    OutputStream outputStream = null;
    InputStream in = null;
    HttpURLConnection connection = null;
    try {
      connection = openConnection2(url, "POST");
      // With null data nothing is written and the request is sent with an empty body.
      if (data != null) {
        outputStream = connection.getOutputStream();
        StringBuilder sb = new StringBuilder();
        // Builds a form body: keys are written as-is, values are URL-encoded, e.g. {a=1, b="x y"}
        // becomes "a=1&b=x+y" after the trailing "&" is removed.
        for (Map.Entry<String, Object> kv : data.entrySet()) {
          sb.append(kv.getKey());
          sb.append("=");
          sb.append(URLEncoder.encode(String.valueOf(kv.getValue()), "UTF-8"));
          sb.append("&");
        }
        // Drops the trailing "&"; the check keeps an empty map from deleting at index -1.
        if (sb.length() > 0) {
          sb.deleteCharAt(sb.length() - 1);
        }
        outputStream.write(sb.toString().getBytes("UTF-8"));
        outputStream.flush();
      }
      // getResponseCode sends the request if needed, so the body must be fully written before this
      // call.
      int res = connection.getResponseCode();
      if (res == HttpURLConnection.HTTP_OK) {
        in = connection.getInputStream();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int len = -1;
        byte[] bs = new byte[1024 * 4];
        while ((len = in.read(bs)) != -1) {
          byteArrayOutputStream.write(bs, 0, len);
        }
        byteArrayOutputStream.flush();
        String b = new String(byteArrayOutputStream.toByteArray(), "UTF-8").trim();
        byteArrayOutputStream.close();
        CarmenResponse<T> t = GsonUtils.INSTANCE.fromJson(b, type);
        return new Response<>(t);
      } else {
        throw new Throwable("请求错误" + res);
      }
    } catch (Throwable throwable) {
      return new Response<>(throwable);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
