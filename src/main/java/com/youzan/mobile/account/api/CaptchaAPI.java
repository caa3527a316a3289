/*
 * Requests and checks SMS captchas for a set of business codes and returns RxJava 1 Observables of
 * Boolean. Sending takes two requests in sequence. fetchCaptcha first gets the server time, then
 * retrieveCaptchaInternal builds an sms_token from the mobile, the business code and that
 * timestamp and asks CaptchaService to send the code. Verification is a single request carrying
 * the mobile, the code and the business code. The shorter overloads fill in BIZ_REGISTER or an
 * absent country code, and signUpCaptcha(String) subscribes at once and discards the result.
 */
package com.youzan.mobile.account.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.youzan.mobile.account.AccountStore;
import com.youzan.mobile.account.AppInfo;
import com.youzan.mobile.account.CryptoUtil;
import com.youzan.mobile.account.remote.response.ServerTimeResponse;
import com.youzan.mobile.account.remote.response.SuccessOrNotResponse;
import com.youzan.mobile.account.remote.response.VerifyCaptchaResponse;
import com.youzan.mobile.account.remote.services.CaptchaService;
import com.youzan.mobile.remote.CarmenServiceFactory;
import com.youzan.mobile.remote.rx.transformer.RemoteTransformer;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Each business code below is a fixed string sent as the biz field to select the captcha's
 * purpose.
 */
@Deprecated
public class CaptchaAPI extends BaseAPI {
    /**
     * Entry client rather than the OAuth variant; all requests in this class share it.
     */
    private CaptchaService captchaEntryService;

    //注册业务码
    public static final String BIZ_REGISTER = "kdt_account_captcha";
    //修改手机号业务码
    public static final String BIZ_TEAM_MOBILE = "reset_team_mobile_captcha";
    //提现业务码
    public static final String BIZ_WITHDREWAL = "set_trade_captcha";
    //设置/修改认证信息业务码
    public static final String BIZ_RESET_CERTIFICATION = "reset_team_certification";
    //创建公司业务码
    public static final String BIZ_CREATE_COMPANY = "create_company_captcha";
    //创建团队业务码
    public static final String BIZ_CREATE_TEAM = "create_team_captcha";
    //修改结算账户
    public static final String BIZ_UPDATE_CASH_ACCOUNT = "update_cash_account";
    //UIC 无密码登录
    public static final String BIZ_UIC_LOGIN_WITHOUT_PASSWORD = "uic_login_without_password";

    public CaptchaAPI(Context context, AppInfo appInfo, AccountStore accountStore) {
        super(context, appInfo, accountStore);
        captchaEntryService = CarmenServiceFactory.createEntry(CaptchaService.class);
    }

    public Observable<Boolean> fetchCaptcha(final String mobile, final String bizCode) {
        // Passes a null country code, which later leaves country_code out of the request.
        return fetchCaptcha(mobile, bizCode, null);
    }

    public void signUpCaptcha(final String mobile) {
        // Starts the send immediately and ignores both the outcome and any error. The empty error
        // action is needed because RxJava 1 throws OnErrorNotImplementedException when an error
        // reaches a subscriber that has no error handler.
        fetchCaptcha(mobile, BIZ_REGISTER).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean sent) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    public Observable<Boolean> verifyCaptcha(String mobile,
                                    String smsCode,
                                    String biz) {
        // Passes "" as the country code; TextUtils.isEmpty treats it like null, so country_code is
        // omitted.
        return verifyCaptcha(mobile, smsCode, biz, "");
    }

    public Observable<Boolean> verifySignUpCaptcha(String mobile,
                                          String smsCode) {
        return verifyCaptcha(mobile, smsCode, BIZ_REGISTER, "");
    }

    public Observable<Boolean> fetchCaptcha(final String mobile,
                                            final String bizCode, final String countryCode) {
        // Nothing is sent until subscription. The server time request runs first, and only if it
        // succeeds does its stampMillisecond feed the token for the send request, so the token
        // uses the server's clock, not System.currentTimeMillis().
        return captchaEntryService.retrieveServerTime()
                .compose(new RemoteTransformer<ServerTimeResponse>(getContext()))
                .map(new Func1<ServerTimeResponse, ServerTimeResponse.Response>() {
                    @Override
                    public ServerTimeResponse.Response call(ServerTimeResponse serverTimeResponse) {
                        return serverTimeResponse.response;
                    }
                })
                .flatMap(new Func1<ServerTimeResponse.Response, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(ServerTimeResponse.Response response) {
                        return retrieveCaptchaInternal(mobile, bizCode, response.stampMillisecond,
                                countryCode);
                    }
                });
    }

    public Observable<Boolean> signUpCaptcha(String mobile, String countryCode) {
        return fetchCaptcha(mobile, BIZ_REGISTER, countryCode);
    }

    public Observable<Boolean> verifyCaptcha(@NonNull String mobile,
                                             @NonNull String smsCode,
                                             @NonNull String biz,
                                             @Nullable String countryCode) {
        Context context = getContext();

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("sms_code", smsCode);
        params.put("biz", biz);

        // country_code is included only when non-empty.
        if (!TextUtils.isEmpty(countryCode)) {
            params.put("country_code", countryCode);
        }

        return captchaEntryService.verifyCaptcha(params)
                .compose(new RemoteTransformer<VerifyCaptchaResponse>(context))
                .map(new Func1<VerifyCaptchaResponse, Boolean>() {
                    @Override
                    public Boolean call(VerifyCaptchaResponse verifyCaptchaResponse) {
                        // Emits the success field from the response body.
                        return verifyCaptchaResponse.response.success;
                    }
                });
    }

    public Observable<Boolean> verifySignUpCaptcha(String mobile,
                                                   String smsCode, String countryCode) {
        return verifyCaptcha(mobile, smsCode, BIZ_REGISTER, countryCode);
    }

    private Observable<Boolean> retrieveCaptchaInternal(String mobile,
                                                        String bizCode,
                                                        long now,
                                                        String countryCode) {
        Context context = getContext();

        // Capacity 4 matches the four fixed keys; an added country_code makes a fifth entry, which
        // HashMap absorbs by resizing.
        Map<String, String> params = new HashMap<>(4);
        params.put("biz", bizCode);
        // sms_token is computed by CryptoUtil.smsToken from the mobile, the business code and the
        // server time passed in as now.
        params.put("sms_token", CryptoUtil.smsToken(mobile, bizCode, now));
        params.put("mobile", mobile);
        // This method always sends send_times as "0".
        params.put("send_times", "0");
        if (!TextUtils.isEmpty(countryCode)) {
            params.put("country_code", countryCode);
        }

        return captchaEntryService.retrieveCaptcha(params)
                .compose(new RemoteTransformer<SuccessOrNotResponse>(context))
                .map(new Func1<SuccessOrNotResponse, Boolean>() {
                    @Override
                    public Boolean call(SuccessOrNotResponse successOrNotResponse) {
                        // Emits the wrapper's isSuccessful() rather than a body field.
                        return successOrNotResponse.isSuccessful();
                    }
                });
    }


}
