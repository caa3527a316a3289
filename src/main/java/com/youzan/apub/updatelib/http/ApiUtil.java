/*
 * Builds the signed query string for gateway API calls. init stores the app credentials used by
 * every later call, so it must run first. buildCompleteParams merges the fixed common fields (app
 * id, timestamp, format, signing method, version) with the caller's parameters. signParams then
 * adds an MD5 "sign" over that merged map. getParamStr and getParamStrWithoutAutoComplete turn a
 * map into a URL-encoded "k=v&k=v" string, with and without that signing step.
 */
package com.youzan.apub.updatelib.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class ApiUtil {

  /**
   * Set only by init; read by buildCommonParams and signParams on every request.
   */
  private static String appId;
  private static String appSecret;

  private static HashMap<String, Object> buildCommonParams(String method) {

    // The timestamp is formatted in the Asia/Shanghai zone whatever the device's zone is, e.g.
    // "2024-01-02 08:00:00" style with a space and colons.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

    HashMap<String, Object> commonParams = new HashMap<>();
    commonParams.put("app_id", appId);
    commonParams.put("timestamp", sdf.format(new Date()));
    commonParams.put("format", "json");
    commonParams.put("sign_method", "md5");
    commonParams.put("v", "1.0");

    return commonParams;
  }


  private static String md5(String s) {
    String result = "";
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(s.getBytes("UTF-8"));
      byte[] bt = md.digest();
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < bt.length; i++) {
        // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair: byte 0x0A
        // gives 266, "10a", then "0a"; byte -1 masks to 255, gives 511, "1ff", then "ff".
        String str = Integer.toString((bt[i] & 0xFF) + 0x100, 16).substring(1);
        sb.append(str);
      }
      result = sb.toString().toLowerCase();
    } catch (NoSuchAlgorithmException e) {

    } catch (UnsupportedEncodingException e) {

    }
    return result;
  }


  public static HashMap<String, Object> buildCompleteParams(String method,
      HashMap<String, Object> params) throws Exception {

    // Caller keys may not reuse a common key such as "timestamp"; a clash throws before anything
    // is signed.
    HashMap<String, Object> res = buildCommonParams(method);
    if (params == null) {
      //只需要加上面的那些公共参数
    } else {
      Set<String> paramsKeySet = params.keySet();

      Iterator<String> it = paramsKeySet.iterator();

      while (it.hasNext()) {
        String key = it.next();
        if (res.containsKey(key)) {
          throw new Exception("参数名冲突");
        } else {
          res.put(key, params.get(key));
        }
      }
    }

    // The signature is computed before "sign" is inserted, so the sign field itself is never part
    // of the signed text.
    String sig = signParams(res);
    res.put("sign", sig);

    return res;
  }


  /**
   * Joins entries in HashMap iteration order with no encoding; an empty map yields "".
   */
  public static String buildParamStr(HashMap<String, Object> params) {

    Set<String> paramsKeySet = params.keySet();
    Object[] keys = paramsKeySet.toArray();

    String res = "";

    for (int i = 0; i < keys.length; i++) {
      String cur = (String) keys[i];
      if (i == 0) {
        res += cur + "=" + params.get(cur);
      } else {
        res += "&" + cur + "=" + params.get(cur);
      }
    }
    return res;
  }


  private static String signParams(HashMap<String, Object> map) {

    Set<String> paramsKeySet = map.keySet();
    Object[] keys = paramsKeySet.toArray();

    List<String> keyList = new ArrayList<>();
    for (int i = 0; i < keys.length; i++) {
      keyList.add((String) keys[i]);
    }
    // Keys are sorted so the signature does not depend on HashMap order: with secret S and {b=2,
    // a=1} the signed text is "Sa1b2S".
    Collections.sort(keyList);
    String res = appSecret;

    for (String curKey : keyList) {
      res = res + curKey + map.get(curKey);
    }
    res = res + appSecret;
    return md5(res);
  }


  private static String encodeParamStr(HashMap<String, Object> params) throws UnsupportedEncodingException {
    String res = "";
    for (String key : params.keySet()) {
      String pair = URLEncoder.encode(key, "UTF-8") + "="
          + URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8");
      // Each key and value is encoded on its own, so an "&" or "=" inside a value stays as %26 or
      // %3D while ":", "/" and "?" are restored.
      res += (res.isEmpty() ? "" : "&") + pair.replace("%3A", ":").replace("%2F", "/").replace("%3F", "?");
    }
    return res;
  }

  public static String getParamStr(String method, HashMap<String, Object> params) {

    /**
     * java中的urlencode方法会把“:”转换成%3A,“/”转换成%2F,
     * "&"转换成%26,"="转换成%3D,"?"转换成%3F,因此逐个参数编码后把“:”“/”“?”复原回来,参数中的“&”“=”保持编码
     **/
    String paramsStr = "";
    try {
      // Any exception, such as a parameter name clash, is printed and the method returns "".
      paramsStr = encodeParamStr(buildCompleteParams(method, params));

    } catch (Exception e) {
      e.printStackTrace();
    }

    return paramsStr;
  }

  public static String getParamStrWithoutAutoComplete(HashMap<String, Object> params) {

    /**
     * java中的urlencode方法会把“:”转换成%3A,“/”转换成%2F,
     * "&"转换成%26,"="转换成%3D,"?"转换成%3F,因此转换完之后需要把这些字符都复原回来
     **/
    String paramsStr = "";
    try {
      // The whole joined string is encoded at once and then %26 and %3D are turned back, so an "&"
      // or "=" inside a value comes out unescaped, the same as the separators.
      paramsStr = URLEncoder
          .encode(buildParamStr(params), "UTF-8")
          .replace("%3A", ":")
          .replace("%2F", "/")
          .replace("%26", "&")
          .replace("%3D", "=")
          .replace("%3F", "?");

    } catch (Exception e) {
      e.printStackTrace();
    }

    return paramsStr;
  }

  /**
   * Must be called before any params are built, since the common fields and signature read these
   * fields.
   */
  public static void init(String mAppId, String mAppSecret) {
    appId = mAppId;
    appSecret = mAppSecret;
  }
}
