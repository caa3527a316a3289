// Stand-in for the Huawei HMS HmsInstanceId: getToken generates a push token per app id and keeps it in the
// app's preferences until deleteToken.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("com.huawei.hms.stub", Context.MODE_PRIVATE);
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("app id missing");
        }
        String key = appId + "/" + scope;
        String token = prefs().getString(key, null);
        if (token == null) {
            // The token is made on the device and returned at once, whereas the real HMS getToken
            // fetches it from Huawei's servers through HMS Core and blocks its thread.
            token = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString(key, token).apply();
        }
        return token;
    }

    public void deleteToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("app id missing");
        }
        prefs().edit().remove(appId + "/" + scope).apply();
    }
}
