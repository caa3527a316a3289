/*
 * Maps a stream of Retrofit responses to their BaseResponse bodies and fails with
 * ErrorResponseException when the HTTP call failed or the body carries an errorResponse. For body
 * errors, buildErrorResult picks a localized message. For the token-empty, token-invalid and
 * kicked-off codes it also calls tryLogin, which broadcasts a local login intent with that message
 * and the response's text. The Context is held weakly. Without it, messages fall back to the
 * default captured at construction and no broadcast is sent.
 */
package com.youzan.mobile.remote.rx.transformer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.youzan.mobile.remote.ZanRemoteLog;
import com.youzan.mobile.remote.response.BaseResponse;
import com.youzan.mobile.remote.response.ErrorResponseException;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

@Deprecated
public class ErrorCheckerTransformer<T extends Response<R>, R extends BaseResponse> implements Observable.Transformer<T, R> {
    public static final String INTENT_ACTION_LOGIN = "com.qima.account.action.LOGIN";
    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_DETAIL = "extra_detail";
    /**
     * These codes are compared against errorResponse.code and subCode. They are non-final statics,
     * so changing one affects every instance.
     */
    public static int CODE_TOKEN_EMPTY = 40009;
    public static int CODE_TOKEN_INVALID = 40010;
    public static int SUB_CODE_TOKEN_INVALID = 10000;
    public static int SUB_CODE_KICK_OFF = 10001;
    /**
     * Belongs to this instance and formats the kick-off time as month-day and time of day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);
    private WeakReference<Context> contextRef;
    /**
     * Stays null when the constructor gets a null Context, in which case messageOrDefault can
     * return null.
     */
    private String defaultMessage;

    public ErrorCheckerTransformer(Context context) {
        this.contextRef = new WeakReference<>(context);
        if (context != null) {
            defaultMessage = context.getString(com.youzan.mobile.remote.R.string.zan_remote_request_failed);
        }
    }

    private String messageOrDefault(String msg) {
        return TextUtils.isEmpty(msg) ? defaultMessage : msg;
    }


    private ErrorResult buildErrorResult(String detail, Context context, BaseResponse.ErrorResponse errorResponse) {
        String message = this.defaultMessage;
        int code = errorResponse.code;
        ZanRemoteLog.logE("RxJava1ErrorCheckerTransformer$whenCarmenFailed error with code: " + code + " subcode: " + errorResponse.subCode, null);
        // Only a non-empty msg with a code other than -1 is classified. Otherwise the server msg,
        // or the default, is used, and only CODE_TOKEN_EMPTY still triggers a login.
        if (!TextUtils.isEmpty(errorResponse.msg) && errorResponse.code != -1) {
            if (context == null) {
                return new ErrorResult(code, this.defaultMessage);
            }
            // For example, code 40010 with subCode 10001 and subData {"device_type":..., "time":
            // ms > 0} yields the kick-off text with the formatted time and device type. A missing
            // key or bad JSON gives the generic kick-off text. Empty subData leaves the default
            // message, but login is still attempted.
            if (errorResponse.subCode == SUB_CODE_KICK_OFF &&
                    errorResponse.code == CODE_TOKEN_INVALID) {
                String subData = errorResponse.subData;
                if (!TextUtils.isEmpty(subData)) {
                    try {
                        JSONObject jo = new JSONObject(subData);
                        String deviceType = jo.getString("device_type");
                        long time = jo.getLong("time");
                        message = !TextUtils.isEmpty(deviceType) && time > 0 ? context.getString(com.youzan.mobile.remote.R.string.zan_remote_kick_off_with_type, dateFormat.format(new Date(time)), deviceType) : context.getString(com.youzan.mobile.remote.R.string.zan_remote_kick_off);
                    } catch (JSONException e) {
                        message = context.getString(com.youzan.mobile.remote.R.string.zan_remote_kick_off);
                    }
                }
                ZanRemoteLog.logE("RxJava1ErrorCheckerTransformer$whenCarmenFailed -> 在其它手机上登录: " + message, null);
                tryLogin(detail, message);
            } else if (errorResponse.code == CODE_TOKEN_INVALID) {
                message = context.getString(com.youzan.mobile.remote.R.string.zan_remote_token_valid);
                ZanRemoteLog.logE("RxJava1ErrorCheckerTransformer$whenCarmenFailed -> Token 过期: " + message, null);
                tryLogin(detail, message);
            } else if (errorResponse.code == CODE_TOKEN_EMPTY) {
                message = context.getString(com.youzan.mobile.remote.R.string.zan_remote_token_valid);
                ZanRemoteLog.logE("RxJava1ErrorCheckerTransformer$whenCarmenFailed -> Token 不存在: " + message, null);
                tryLogin(detail, message);
            } else {
                message = this.messageOrDefault(errorResponse.msg);
                ZanRemoteLog.logE("RxJava1ErrorCheckerTransformer$whenCarmenFailed -> 其它错误: " + message, null);
            }
            // Guards against an empty localized string by falling back to the default.
            message = messageOrDefault(message);
        } else {
            message = this.messageOrDefault(errorResponse.msg);
            if (code == CODE_TOKEN_EMPTY) {
                ZanRemoteLog.logE("RxJava1ErrorCheckerTransformer$whenCarmenFailed -> 在其它手机上登录(CODE_TOKEN_EMPTY): " + message, null);
                if (context != null) {
                    message = messageOrDefault(context.getString(com.youzan.mobile.remote.R.string.zan_remote_token_valid));
                }
                tryLogin(detail, message);
            }
        }
        return new ErrorResult(code, message);
    }

    /**
     * Does nothing once the Context is gone. The broadcast is local, so only receivers registered
     * in this app's process get it.
     */
    public void tryLogin(String detail, String reason) {
        final Context context = contextRef.get();
        if (context == null) {
            return;
        }
        ZanRemoteLog.logE("RxJava1ErrorCheckerTransformer$tryLogin -> " + reason, null);
        Intent intent = new Intent(INTENT_ACTION_LOGIN);
        intent.putExtra(EXTRA_MESSAGE, reason);
        intent.putExtra(EXTRA_DETAIL, detail);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    @Override
    public Observable<R> call(Observable<T> observable) {
        return observable.map(new Func1<T, R>() {
            @Override
            public R call(T t) {
                String errorMessage = null;
                int statusCode = 0;
                Context context = contextRef.get();
                BaseResponse data = t.body();
                // A successful response with a null body goes to the else branch and uses the HTTP
                // status message and code.
                if (t.isSuccessful() && data != null) {
                    if (data.errorResponse != null) {
                        ErrorResult errorResult = buildErrorResult(t.toString(), context, data.errorResponse);
                        // An error body always has to produce a non-null errorMessage, because
                        // null below means success, so a null message becomes "".
                        errorMessage = errorResult.message == null ? "" : errorResult.message;
                        statusCode = errorResult.code;
                    }
                } else {
                    errorMessage = t.message();
                    statusCode = t.code();
                }
                if (errorMessage != null) {
                    // Throwing inside map turns the item into an onError for the downstream
                    // subscriber.
                    throw new ErrorResponseException(errorMessage, statusCode);
                } else {
                    return t.body();
                }
            }
        });
    }

    /**
     * Holds the code and user-facing message that buildErrorResult chose.
     */
    class ErrorResult {
        ErrorResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        int code;
        String message;
    }

}
