/*
 * Keeps a session id for the account, stored in AccountStore with its save time, and uses the id's
 * age to decide whether to reuse or refresh it. Depending on that age, getSessionId returns the
 * stored id, refreshes it in the background, emits the stored id followed by a fresh one, or
 * requests one outright. fetchSessionId performs the refresh through the SSO token service. Each
 * result is a SessionResponse that pairs the id with a validity flag.
 */
package com.youzan.mobile.account.api;

import android.content.Context;
import android.text.TextUtils;

import com.youzan.mobile.account.AccountStore;
import com.youzan.mobile.account.AppInfo;
import com.youzan.mobile.account.model.SessionModel;
import com.youzan.mobile.account.remote.services.UICTransformer;
import com.youzan.mobile.account.uic.SSOFactory;
import com.youzan.mobile.account.uic.SsoTokenService;
import com.youzan.mobile.security.ZanSecurity;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class SessionApi extends BaseAPI {
    private SsoTokenService ssoTokenService;
    /**
     * The same store passed to BaseAPI, read and written directly for the session id, token and
     * save time.
     */
    private AccountStore accountStore;


    public SessionApi(Context context, AppInfo appInfo, AccountStore accountStore) {
        super(context, appInfo, accountStore);
        this.ssoTokenService = SSOFactory.create(SsoTokenService.class);
        this.accountStore = accountStore;
    }

    /**
     * Sends the client credentials with the current session id and token. After UICTransformer, an
     * empty returned id leaves the store alone and re-emits the stored id, while a non-empty one
     * is saved before it is emitted; both cases are marked valid.
     */
    private Observable<SessionResponse> fetchSessionId() {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", ZanSecurity.getSecString("CLIENT_ID"));
        params.put("client_secret", ZanSecurity.getSecString("CLIENT_SECRET"));
        params.put("session_id", accountStore.sessionId());
        params.put("token", accountStore.token());

        return ssoTokenService.refreshSessionId(params)
                .compose(new UICTransformer<SessionModel>(getContext())).flatMap(new Func1<SessionModel, Observable<? extends SessionResponse>>() {
                    @Override
                    public Observable<? extends SessionResponse> call(SessionModel response) {
                        if (TextUtils.isEmpty(response.sessionId)) {
                            /*
                              An empty sessionId means the refresh gave no new id,
                              so keep the stored sessionId
                              */
                            String currentSessionId = accountStore.sessionId();
                            SessionResponse sessionResponse = new SessionResponse(true, currentSessionId);
                            return Observable.just(sessionResponse);
                        } else {
                            accountStore.saveSessionId(response.sessionId);
                            SessionResponse sessionResponse = new SessionResponse(true, response.sessionId);
                            return Observable.just(sessionResponse);
                        }
                    }
                });
    }

    /**
     * Get sessionId of account
     */
    public Observable<SessionResponse> getSessionId() {
        // Age in ms since the id was saved. Up to 12 h (43,200,000) the id is reused; above 12 h
        // and up to 24 h (86,400,000) it is reused and refreshed in the background. Above 24 h the
        // stored id is emitted marked invalid, followed by the refreshed one. A negative age,
        // meaning a save time after now, fetches a new id directly.
        final Long sessionIdAge = System.currentTimeMillis() - accountStore.sessionIdSaveTime();
        final String sessionId = accountStore.sessionId();

        if (TextUtils.isEmpty(sessionId)) {
            //本地没有sessionId，直接请求新的
            return fetchSessionId();
        }

        //如果sessionId过期
        else if (sessionIdAge > 12 * 60 * 60 * 1000
                && sessionIdAge <= 24 * 60 * 60 * 1000) {
            //直接把本地的sessionId返回给onNext来供使用
            fetchSessionId().subscribe(new Action1<SessionResponse>() {
                @Override
                public void call(SessionResponse sessionResponse) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });
            return Observable.just(new SessionResponse(true, sessionId));
        } else if (sessionIdAge > 24 * 60 * 60 * 1000) {
            //任然将本地的sessionId返回给onNext来供使用
            return Observable.concat(Observable.just(new SessionResponse(false, sessionId)), fetchSessionId());
        } else if (sessionIdAge < 0) {
            return fetchSessionId();
        } else {
            return Observable.just(new SessionResponse(true, sessionId));
        }
    }

    /**
     * A non-static inner class, so each instance holds a reference to its SessionApi. valid is
     * false only for the over-24-hour stored id in getSessionId, and the field defaults are always
     * overwritten by the only constructor.
     */
    public class SessionResponse {
        public boolean valid = false;
        public String sessionID = "";

        public SessionResponse(boolean v, String id) {
            valid = v;
            sessionID = id;
        }
    }
}
