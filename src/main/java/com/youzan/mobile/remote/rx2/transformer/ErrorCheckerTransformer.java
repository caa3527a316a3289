/*
 * Maps each Retrofit Response to its BaseResponse body, or throws ErrorResponseException so that
 * failures reach the observer's onError. An unsuccessful HTTP reply or a missing body throws with
 * the HTTP status and message. A body that carries errorResponse goes through handleErrorResponse,
 * which picks a user-facing message and, for token and kick-off codes, sends a local login
 * broadcast through tryLogin. The Context is held weakly, so once it is collected messages fall
 * back to defaultMessage and no broadcast is sent.
 */
package com.youzan.mobile.remote.rx2.transformer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.youzan.mobile.remote.ZanRemoteLog;
import com.youzan.mobile.remote.response.BaseResponse;
import com.youzan.mobile.remote.response.ErrorResponseException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ErrorCheckerTransformer<T extends Response<R>, R extends BaseResponse> implements ObservableTransformer<T, R> {

    /**
     * These are the intent extra keys on the login broadcast: the raw response text and the
     * user-facing message.
     */
    public static final String EXTRA_DETAIL = "extra_detail";

    public static final String EXTRA_MESSAGE = "extra_message";

    private WeakReference<Context> contextRef;

    /**
     * These codes are public and non-final, so other code can reassign them, and the checks below
     * read whatever values they hold at the time.
     */
    public static int CODE_TOKEN_EMPTY = 40009;
    public static int CODE_TOKEN_INVALID = 40010;
    public static int SUB_CODE_KICK_OFF = 10001;
    public static int SUB_CODE_TOKEN_INVALID = 10000;

    public static final String INTENT_ACTION_LOGIN = "com.qima.account.action.LOGIN";

    /**
     * This is the generic request-failed text, resolved once here. It stays null when the
     * constructor gets a null Context, and defaultIfEmpty then returns null.
     */
    private String defaultMessage;

    /**
     * Formats the kick-off time taken from subData, for example epoch millis rendered as "MM-dd
     * HH:mm:ss".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);

    public ErrorCheckerTransformer(Context context) {
        this.contextRef = new WeakReference<>(context);
        if (context != null) {
            defaultMessage = context.getString(com.youzan.mobile.remote.R.string.zan_remote_request_failed);
        }
    }

    private static final String TAG = "ErrorCheckerTransformer";

    @Override
    public ObservableSource<R> apply(Observable<T> upstream) {
        return upstream.map(new Function<T, R>() {
            @Override
            public R apply(T carmenBaseResponse) {
                // This may be null; handleErrorResponse and tryLogin both cope with a missing
                // Context.
                final Context context = contextRef.get();
                String errorMessage = null;
                int errorCode = 0;

                R response = null;
                // response is assigned only inside this condition. A successful reply with no body
                // therefore takes the else branch and is reported with its HTTP status code.
                if (carmenBaseResponse.isSuccessful() && (response = carmenBaseResponse.body()) != null) {
                    if (response.errorResponse != null) {
                        ErrorResult errorResult = handleErrorResponse(carmenBaseResponse.toString(), context, response.errorResponse);
                        // A null message becomes "" so that the check below still throws for any
                        // errorResponse. A null errorMessage is the only signal of success.
                        errorMessage = errorResult.message == null ? "" : errorResult.message;
                        errorCode = errorResult.code;
                    }
                } else {
                    errorMessage = carmenBaseResponse.message();
                    errorCode = carmenBaseResponse.code();
                }

                if (errorMessage != null) {
                    throw new ErrorResponseException(errorMessage, errorCode);
                }
                return carmenBaseResponse.body();
            }
        });
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process see it.
     * Nothing is sent if the Context has been collected.
     */
    public void tryLogin(String detail, String message) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        ZanRemoteLog.logE(TAG + "$tryLogin -> " + message, null);
        final Intent loginIntent = new Intent(INTENT_ACTION_LOGIN);
        loginIntent.putExtra(EXTRA_MESSAGE, message);
        loginIntent.putExtra(EXTRA_DETAIL, detail);
        LocalBroadcastManager.getInstance(context).sendBroadcast(loginIntent);
    }

    /**
     * Holds the code and message that apply() puts into the thrown exception.
     */
    class ErrorResult {
        ErrorResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        int code;
        String message;
    }

    /**
     * For example, "" returns defaultMessage, while "Server busy" is returned unchanged.
     */
    private String defaultIfEmpty(String message) {
        return TextUtils.isEmpty(message)?defaultMessage:message;
    }

    /**
     * detail is the Response's toString() and is forwarded as EXTRA_DETAIL on any login broadcast.
     */
    private ErrorResult handleErrorResponse(final String detail,
                                            final Context context,
                                            final BaseResponse.ErrorResponse errorResponse) {
        String message = defaultMessage;
        int errorCode = errorResponse.code;
        ZanRemoteLog.logE(TAG + "$whenCarmenFailed" + " error with code: " + errorCode + " subcode: " + errorResponse.subCode, null);
        // This branch covers an empty msg or code -1. Here only CODE_TOKEN_EMPTY triggers a login;
        // every other code returns with defaultMessage.
        if (TextUtils.isEmpty(errorResponse.msg) || errorResponse.code == -1) {
            message = defaultIfEmpty(errorResponse.msg);
            if(errorCode == CODE_TOKEN_EMPTY) {
                ZanRemoteLog.logE(TAG + "$whenCarmenFailed -> 在其它手机上登录(CODE_TOKEN_EMPTY): " + message, null);
                // With a null Context the token string can't be resolved, so defaultIfEmpty yields
                // defaultMessage.
                message = defaultIfEmpty(context == null ? null : context.getString(com.youzan.mobile.remote.R.string.zan_remote_token_valid));
                tryLogin(detail, message);
            }
        } else {
            // This is reached only with a non-empty msg and a code other than -1. Without a
            // Context there are no string resources and no broadcast, so defaultMessage is
            // returned directly.
            if (context == null) {
                return new ErrorResult(errorCode, defaultMessage);
            } else {
                // 被踢下线了，自动登出
                if(errorResponse.subCode == SUB_CODE_KICK_OFF && errorCode == CODE_TOKEN_INVALID){
                    // subData is read as JSON with "device_type" and a "time" in millis. A missing
                    // key throws JSONException, and an empty type or a non-positive time gives the
                    // plain kick-off text. An empty subData leaves message at defaultMessage, but
                    // login is still triggered.
                    String subData = errorResponse.subData;
                    if(!TextUtils.isEmpty(subData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(subData);
                            String deviceType = jsonObject.getString("device_type");
                            long time = jsonObject.getLong("time");
                            if(!TextUtils.isEmpty(deviceType)  && time > 0) {
                                message = context.getString(com.youzan.mobile.remote.R.string.zan_remote_kick_off_with_type, dateFormat.format(new Date(time)), deviceType);
                            } else {
                                message = context.getString(com.youzan.mobile.remote.R.string.zan_remote_kick_off);
                            }
                        } catch (JSONException e) {
                            message = context.getString(com.youzan.mobile.remote.R.string.zan_remote_kick_off);
                        }
                    }
                    ZanRemoteLog.logE(TAG + "$whenCarmenFailed -> 在其它手机上登录: " + message, null);
                    tryLogin(detail, message);
                } else if (errorCode == CODE_TOKEN_INVALID) { // Token 无效，跳回登录
                    message = context.getString(com.youzan.mobile.remote.R.string.zan_remote_token_valid);
                    ZanRemoteLog.logE(TAG + "$whenCarmenFailed -> Token 过期: " + message, null);
                    tryLogin(detail, message);
                } else if(errorCode == CODE_TOKEN_EMPTY) { // Token 不存在，用户没有登录，跳回登录
                    message = context.getString(com.youzan.mobile.remote.R.string.zan_remote_token_valid);
                    ZanRemoteLog.logE("RxJava1ErrorCheckerTransformer$whenCarmenFailed -> Token 不存在: " + message, null);
                    tryLogin(detail, message);
                } else {
                    // Any other code keeps the server's own msg and triggers no login.
                    message = defaultIfEmpty(errorResponse.msg);
                    ZanRemoteLog.logE(TAG + "$whenCarmenFailed -> 其它错误: " + message, null);
                }
            }
            // A resolved resource string that turns out empty still ends up as defaultMessage.
            message = defaultIfEmpty(message);
        }
        return new ErrorResult(errorCode, message);
    }
}
