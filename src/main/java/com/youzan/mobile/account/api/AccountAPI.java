/*
 * Wraps the account endpoints (profile lookup, password change, anonymous client token, password
 * and SMS sign-in, sign-up and a token check) as RxJava 1 Observables built on the BaseAPI
 * context, app info and store. The constructor creates three remote clients once. An SSO token
 * service handles sign-in and the initial token. A plain entry client is used only for sign-up,
 * and an OAuth entry client serves the remaining calls. Passwords pass through one shared
 * CryptoUtil before they enter a request map. Input checks fail by returning Observable.error
 * instead of throwing, so callers see them in onError, and each successful sign-in replaces the
 * AccountStore contents.
 */
package com.youzan.mobile.account.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.youzan.mobile.account.AccountStore;
import com.youzan.mobile.account.AppInfo;
import com.youzan.mobile.account.CryptoUtil;
import com.youzan.mobile.account.PasswordChecker;
import com.youzan.mobile.account.R;
import com.youzan.mobile.account.model.AccountInfoModel;
import com.youzan.mobile.account.model.SignInModel;
import com.youzan.mobile.account.model.TokenModel;
import com.youzan.mobile.account.remote.response.AccountInfoResponse;
import com.youzan.mobile.account.remote.response.SignUpResponse;
import com.youzan.mobile.account.remote.response.SuccessOrNotResponse;
import com.youzan.mobile.account.remote.services.AccountService;
import com.youzan.mobile.account.remote.services.UICTransformer;
import com.youzan.mobile.account.uic.SSOFactory;
import com.youzan.mobile.account.uic.SsoTokenService;
import com.youzan.mobile.remote.CarmenServiceFactory;
import com.youzan.mobile.remote.interceptor.RemoteSigner;
import com.youzan.mobile.remote.rx.transformer.RemoteTransformer;
import com.youzan.mobile.security.ZanSecurity;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class AccountAPI extends BaseAPI {
    private SsoTokenService accountSSOService;
    private AccountService accountEntryService;
    private AccountService accountOAuthEntryService;
    /**
     * Built once from three values read from ZanSecurity under the ACCOUNT_SECURITY_GROUP group.
     * changePassword, signIn and signUp all share it to encrypt passwords before they go into a
     * request map.
     */
    private CryptoUtil cryptoUtil;
    /**
     * Kept locally because signIn reads deviceType from it; the same object is also handed to
     * BaseAPI.
     */
    private AppInfo appInfo;

    public AccountAPI(Context context, AppInfo appInfo, AccountStore accountStore) {
        super(context, appInfo, accountStore);
        this.appInfo = appInfo;
        this.accountSSOService = SSOFactory.create(SsoTokenService.class);
        this.accountEntryService = CarmenServiceFactory.createEntry(AccountService.class);
        this.accountOAuthEntryService = CarmenServiceFactory.createOauthEntry(AccountService.class);
        this.cryptoUtil = new CryptoUtil(
                ZanSecurity.getSecString("ACCOUNT_SECURITY_GROUP", "YZ_AES_KEY"),
                ZanSecurity.getSecString("ACCOUNT_SECURITY_GROUP", "YZ_AES_IV"),
                ZanSecurity.getSecString("ACCOUNT_SECURITY_GROUP", "YZ_CIPHER")
        );
    }

    /**
     * Uses the OAuth entry client. RemoteTransformer handles the response wrapper, and the map
     * step unwraps response.account, so any exception while unwrapping reaches subscribers through
     * onError.
     */
    public Observable<AccountInfoModel> accountInfo() {
        Context context = getContext();
        return accountOAuthEntryService.info()
                .compose(new RemoteTransformer<AccountInfoResponse>(context))
                .map(new Func1<AccountInfoResponse, AccountInfoModel>() {
                    @Override
                    public AccountInfoModel call(AccountInfoResponse accountInfoResponse) {
                        return accountInfoResponse.response.account;
                    }
                });
    }

    public Observable<Boolean> changePassword(String oldPassword, String newPassword, String repeatNewPassword) {
        Context context = getContext();

        // Checks run in a fixed order and the first failure wins, each as Observable.error with a
        // localized message. For example, old "" with new "abc" reports only the missing old
        // password, while old "a" with new "abc" reports the length rule before the confirmation
        // is ever compared.
        if (TextUtils.isEmpty(oldPassword)) {
            return Observable.error(new IllegalArgumentException(context.getString(R.string.zanaccount_old_password_required)));
        }

        int newPasswordLength = newPassword.length();
        // Allowed length is 8 to 20 inclusive: 8 and 20 pass, 7 and 21 fail.
        if (newPasswordLength > 20 || newPasswordLength < 8) {
            return Observable.error(new IllegalArgumentException(context.getString(R.string.zanaccount_new_password_length_invalid)));
        }

        // Compared as plain text before any encryption, so reusing the old password is rejected
        // locally without a request.
        if (oldPassword.equals(newPassword)) {
            return Observable.error(new IllegalArgumentException(context.getString(R.string.zanaccount_password_cannot_repeat)));
        }

        // The format rules live in PasswordChecker.check, called here with false as its third
        // argument; a false result ends the chain with the format message.
        if (!PasswordChecker.check(context, newPassword, false)) {
            return Observable.error(new IllegalArgumentException(context.getString(R.string.zanaccount_password_format_invalid)));
        }

        // Runs last, so a confirmation mismatch is reported only once newPassword has passed every
        // other rule.
        if (!newPassword.equals(repeatNewPassword)) {
            return Observable.error(new IllegalArgumentException(context.getString(R.string.zanaccount_password_confirm_invalid)));
        }


        // The old and new passwords are encrypted separately with the same CryptoUtil and sent
        // under old_password and new_password.
        Map<String, String> params = new HashMap<>();
        String encryptedOldPassword = cryptoUtil.encrypt(oldPassword);
        params.put("old_password", encryptedOldPassword != null ? encryptedOldPassword : oldPassword);
        String encryptedNewPassword = cryptoUtil.encrypt(newPassword);
        params.put("new_password", encryptedNewPassword != null ? encryptedNewPassword : newPassword);

        return accountOAuthEntryService.changePassword(params)
                .compose(new RemoteTransformer<SuccessOrNotResponse>(context))
                .map(new Func1<SuccessOrNotResponse, Boolean>() {
                    @Override
                    public Boolean call(SuccessOrNotResponse successOrNotResponse) {
                        // Reads the success field from the body, unlike uniqueAccessToken, which
                        // asks the wrapper's isSuccessful().
                        return successOrNotResponse.response.success;
                    }
                });
    }

    /**
     * Requests an initial token from the SSO service using only the client id and secret. No user
     * credentials are sent and nothing is written to AccountStore; UICTransformer applies the SSO
     * response handling.
     */
    public Observable<TokenModel> fetchAccessTokenWhenUnLogin() {
        return accountSSOService.fetchInitToken(
                ZanSecurity.getSecString("CLIENT_ID"),
                ZanSecurity.getSecString("CLIENT_SECRET")
        ).compose(new UICTransformer<TokenModel>(getContext()));
    }

    public Observable<SignInModel> signIn(@NonNull final String account,
                                          @NonNull String password,
                                          @Nullable String areaCode) {
        // The device id comes from BaseAPI and the device type from the AppInfo given at
        // construction; both are sent with the password grant.
        String deviceId = getDeviceId();
        String deviceType = appInfo.deviceType;

        final AccountStore accountStore = getAccountStore();
        Map<String, String> params = new HashMap<>();
        // Form fields for an OAuth-style password grant: grant_type, client credentials from
        // ZanSecurity, username, device data and the encrypted password.
        params.put("grant_type", "password");
        params.put("client_id", ZanSecurity.getSecString("CLIENT_ID"));
        params.put("client_secret",ZanSecurity.getSecString("CLIENT_SECRET"));
        params.put("username", account);
        params.put("device_id", deviceId);
        params.put("device_type", deviceType);
        String encryptedPassword = cryptoUtil.encrypt(password);
        params.put("password", encryptedPassword != null ? encryptedPassword : password);
        // country_code is added only for a non-empty areaCode; null and "" both leave it out.
        if (!TextUtils.isEmpty(areaCode)) {
            params.put("country_code", areaCode);
        }

        return accountSSOService.signIn(params)
                .compose(new UICTransformer<SignInModel>(getContext()))
                .doOnNext(new Action1<SignInModel>() {
                    @Override
                    public void call(SignInModel signInModel) {
                        // Runs for each SignInModel emitted after UICTransformer, so a failed
                        // sign-in leaves the store untouched. Clearing first means nothing from an
                        // earlier account survives next to the new model, which is saved under the
                        // entered account name.
                        accountStore.clearAll();
                        accountStore.save(signInModel, account);
                    }
                });
    }

    public Observable<SignInModel> signInByCaptcha(@NonNull final String mobile,
                                                   @NonNull String smsCaptcha,
                                                   @Nullable String areaCode) {
        String deviceId = getDeviceId();
        // Fixed to "1" here, whereas signIn takes the type from AppInfo.
        String deviceType = "1";

        final AccountStore accountStore = getAccountStore();
        Map<String, String> params = new HashMap<>();
        // This endpoint takes camelCase keys (clientId, smsCaptcha, countryCode), unlike the
        // snake_case keys of signIn, and the SMS code is sent as given without encryption.
        params.put("clientId", ZanSecurity.getSecString("CLIENT_ID"));
        params.put("clientSecret",ZanSecurity.getSecString("CLIENT_SECRET"));
        params.put("mobile",mobile);
        params.put("smsCaptcha",smsCaptcha);
        params.put("deviceId", deviceId);
        params.put("deviceType", deviceType);
        if (!TextUtils.isEmpty(areaCode)) {
            params.put("countryCode", areaCode);
        }

        return accountSSOService.signInByCaptcha(params)
                .compose(new UICTransformer<SignInModel>(getContext()))
                .doOnNext(new Action1<SignInModel>() {
                    @Override
                    public void call(SignInModel signInModel) {
                        // Same replace-on-success step as signIn, but keyed by the mobile number
                        // instead of an account name.
                        accountStore.clearAll();
                        accountStore.save(signInModel, mobile);
                    }
                });
    }


    public Observable<Long> signUp(@NonNull String mobile,
                                   @NonNull String password,
                                   @NonNull String nickname,
                                   @Nullable String areaCode,
                                   @AccountSource int accountSource){
        Context context = getContext();

        // Same 8 to 20 length rule and message as changePassword; there is no confirmation field
        // and no PasswordChecker call here.
        int passwordLength = password.length();
        if (passwordLength > 20 || passwordLength < 8) {
            return Observable.error(new IllegalArgumentException(context.getString(R.string.zanaccount_new_password_length_invalid)));
        }

        // The two lookaheads reject a password made only of non-letters or only of non-digits, so
        // it needs at least one ASCII letter and one digit, and find() only has to match the first
        // character. For example, "abc12345" passes, "abcdefgh" fails the digit lookahead and
        // "12345678" fails the letter lookahead.
        String regex = "^(?![^a-zA-Z]+$)(?!\\D+$).";
        Pattern p = Pattern.compile(regex);
        if (!p.matcher(password).find()){
            return Observable.error(new IllegalArgumentException(context.getString(R.string.zanaccount_new_password_format_invalid)));
        }

        // A TreeMap iterates keys in sorted order, so the params handed to
        // RemoteSigner.getParamsWithDigest together with the fixed gateway path arrive in key
        // order.
        TreeMap<String,String> params = new TreeMap<>();
        params.put("mobile", mobile);
        params.put("nickname", nickname);
        params.put("verify", "1");
        String encryptedPassword = cryptoUtil.encrypt(password);
        params.put("password", encryptedPassword != null ? encryptedPassword : password);
        // The @AccountSource int is sent as its decimal string; for example, 2 becomes "2".
        params.put("source", accountSource + "");

        if (!TextUtils.isEmpty(areaCode)) {
            params.put("country_code", areaCode);
        }

        // Unlike the other calls here, this request is signed: RemoteSigner builds the final
        // parameter set from the gateway path and params, the plain entry client sends it, and the
        // emitted value is the new adminId.
        return accountEntryService.signUp(RemoteSigner.getParamsWithDigest("/gw/entry/kdtpartner.account.reg/1.0.0/post", params))
                .compose(new RemoteTransformer<SignUpResponse>(context))
                .map(new Func1<SignUpResponse, Long>() {
                    @Override
                    public Long call(SignUpResponse signUpResponse) {
                        return signUpResponse.response.adminId;
                    }
                });
    }

    /**
     * Calls the token endpoint on the OAuth client and emits the wrapper's isSuccessful() instead
     * of a success field in the body.
     */
    public Observable<Boolean> uniqueAccessToken(){
        Context context = getContext();
        return accountOAuthEntryService.uniqueAccessToken()
                .compose(new RemoteTransformer<SuccessOrNotResponse>(context))
                .map(new Func1<SuccessOrNotResponse, Boolean>() {
                    @Override
                    public Boolean call(SuccessOrNotResponse successOrNotResponse) {
                        return successOrNotResponse.isSuccessful();
                    }
                });
    }
}
