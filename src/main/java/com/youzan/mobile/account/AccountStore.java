/*
 * Keeps the account library's state in one private SharedPreferences file: the account name, the
 * gateway tokens, the session id with the time it was saved, and the country-code list as Gson
 * JSON with its own save time. Every write goes through apply, so the disk write is queued while
 * reads see the new value at once. save stores a sign-in, including its session. clearAll removes
 * all of that but leaves the country cache.
 */
package com.youzan.mobile.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youzan.mobile.account.model.CountryCategoryModel;
import com.youzan.mobile.account.model.SignInModel;

import java.util.List;

/**
 * The signed-in account and the cached country codes, kept in SharedPreferences.
 */
public class AccountStore {
    private static final String PREFS = "ZanAccountStore";
    private static final String ACCOUNT = "account";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String EXPIRES_IN = "expires_in";
    private static final String SESSION_ID = "session_id";
    private static final String SESSION_ID_SAVE_TIME = "session_id_save_time";
    private static final String COUNTRY_DATA = "country_data";
    private static final String COUNTRY_DATA_SAVE_TIME = "country_data_save_time";

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public AccountStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        // Being logged in only means a non-empty access token is stored. The empty default makes a
        // token that was never saved, or was cleared, read as logged out.
        return !TextUtils.isEmpty(token());
    }

    public String token() {
        return prefs.getString(ACCESS_TOKEN, "");
    }

    public String sessionId() {
        return prefs.getString(SESSION_ID, "");
    }

    public long sessionIdSaveTime() {
        return prefs.getLong(SESSION_ID_SAVE_TIME, 0L);
    }

    public void saveSessionId(String sessionId) {
        // The id and its save time go into one edit, so they change together.
        prefs.edit().putString(SESSION_ID, sessionId)
                .putLong(SESSION_ID_SAVE_TIME, System.currentTimeMillis()).apply();
    }

    public void save(SignInModel signInModel, String account) {
        save(signInModel);
        prefs.edit().putString(ACCOUNT, account).apply();
    }

    public void save(SignInModel signInModel) {
        prefs.edit().putString(ACCESS_TOKEN, signInModel.accessToken)
                .putString(REFRESH_TOKEN, signInModel.refreshToken)
                .putLong(EXPIRES_IN, signInModel.expiresIn)
                .apply();
        saveSessionId(signInModel.sessionId);
    }

    /**
     * Signs out: drops the account, tokens and session, keeps the country codes.
     */
    public void clearAll() {
        prefs.edit().remove(ACCOUNT).remove(ACCESS_TOKEN).remove(REFRESH_TOKEN).remove(EXPIRES_IN)
                .remove(SESSION_ID).remove(SESSION_ID_SAVE_TIME).apply();
    }

    public long getCountryDataSavedTime() {
        return prefs.getLong(COUNTRY_DATA_SAVE_TIME, 0L);
    }

    public void saveCountryData(List<CountryCategoryModel> countryData) {
        prefs.edit().putString(COUNTRY_DATA, gson.toJson(countryData))
                .putLong(COUNTRY_DATA_SAVE_TIME, System.currentTimeMillis()).apply();
    }

    public List<CountryCategoryModel> getCountryData() {
        // With nothing cached, the "[]" default parses to an empty list, so callers get an empty
        // list rather than null. getCountryDataSavedTime then reads 0.
        return gson.fromJson(prefs.getString(COUNTRY_DATA, "[]"),
                new TypeToken<List<CountryCategoryModel>>() {}.getType());
    }
}
