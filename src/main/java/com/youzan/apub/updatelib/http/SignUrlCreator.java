package com.youzan.apub.updatelib.http;

import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SignUrlCreator {

  /** Gateway scheme and host (a test points them at a local server). */
  public static String scheme = "https";
  /**
   * Both fields are public and mutable, so changing them redirects every URL built afterwards.
   */
  public static String authority = "api-gateway.example";

  public static String buildTraditionMethod(String serviceId, String method) {
    return String.format("%s.%s", serviceId, method);
  }

  public static String get(String apiName, String method, String version,
      HashMap<String, Object> params) {
    String url = new Uri.Builder().scheme(scheme)
        .encodedAuthority(authority)
        .appendPath("api")
        .appendPath("entry")
        .appendPath(apiName)
        .appendPath(version)
        .appendPath(method)
        .toString();
    String p = ApiUtil.getParamStr(buildTraditionMethod(apiName, method), params);
    return String.format("%s?%s", url, p);
  }

  public static String post(String apiName, String method, String version,
      HashMap<String, Object> params) {
    String url = new Uri.Builder().scheme(scheme)
        .encodedAuthority(authority)
        .appendPath("api")
        .appendPath("entry")
        .appendPath(apiName)
        .appendPath(version)
        .appendPath(method)
        .toString();
    try {
      // The signature covers the caller's params too, so they must be sent in the request body
      // unchanged for it to match.
      HashMap<String, Object> complete = ApiUtil.buildCompleteParams(method, params);
      if (complete != null) {
        // Removes caller keys so the query keeps only the common fields and "sign".
        for (Map.Entry<String, Object> kv : params.entrySet()) {
          String k = kv.getKey();
          if (params.containsKey(k)) {
            complete.remove(k);
          }
        }
        url = String.format("%s?%s", url, ApiUtil.getParamStrWithoutAutoComplete(complete));
      }
    } catch (Exception e) {
      // On failure the error is logged and the bare URL without any query is returned.
      Log.e("SignUrlCreator", String.valueOf(e.getMessage()), e);
    }
    return url;
  }

  public static String get(String apiName, String method, HashMap<String, Object> params) {
    return get(apiName, method, "1.0.0", params);
  }

  public static String post(String apiName, String method, HashMap<String, Object> params) {
    return post(apiName, method, "1.0.0", params);
  }
}
