/*
 * Registers and removes the device's push token through PushService, using two clients: one OAuth
 * entry and one plain entry. delete always goes through the OAuth client. set picks a client by
 * AccountStore.isLogin() and sends the push type, device token, version and client id. Both emit a
 * Boolean.
 */
package com.youzan.mobile.account.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.youzan.mobile.account.AccountStore;
import com.youzan.mobile.account.AppInfo;
import com.youzan.mobile.account.remote.response.SuccessOrNotResponse;
import com.youzan.mobile.account.remote.services.PushService;
import com.youzan.mobile.remote.CarmenServiceFactory;
import com.youzan.mobile.remote.rx.transformer.RemoteTransformer;
import com.youzan.mobile.security.ZanSecurity;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class PushAPI extends BaseAPI {
    private PushService pushOAuthEntryService;
    private PushService pushEntryService;

    public PushAPI(Context context, AppInfo appInfo, AccountStore accountStore) {
        super(context, appInfo, accountStore);

        pushOAuthEntryService = CarmenServiceFactory.createOauthEntry(PushService.class);
        pushEntryService = CarmenServiceFactory.createEntry(PushService.class);
    }

    /**
     * Emits the wrapper's isSuccessful() rather than a body field.
     */
    public Observable<Boolean> delete() {
        Context context = getContext();

        return pushOAuthEntryService.delete()
                .compose(new RemoteTransformer<SuccessOrNotResponse>(context))
                .map(new Func1<SuccessOrNotResponse, Boolean>() {
                    @Override
                    public Boolean call(SuccessOrNotResponse successOrNotResponse) {
                        return successOrNotResponse.isSuccessful();
                    }
                });
    }

    public Observable<Boolean> set(@NonNull String type,
                                   @NonNull String deviceToken,
                                   @NonNull String version){
        AccountStore accountStore = getAccountStore();
        Context context = getContext();

        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("device_token",deviceToken);
        params.put("version", version);
        // The client id comes from ZanSecurity, not from the caller.
        params.put("client_id", ZanSecurity.getSecString("CLIENT_ID"));

        // isLogin() is read when set() is called, not at subscription, so a login between the two
        // still uses the client chosen here.
        return (accountStore.isLogin() ?
                pushOAuthEntryService.set(params) :
                pushEntryService.set(params))
                .compose(new RemoteTransformer<SuccessOrNotResponse>(context))
                .map(new Func1<SuccessOrNotResponse, Boolean>() {
                    @Override
                    public Boolean call(SuccessOrNotResponse successOrNotResponse) {
                        // Reads success from the body, unlike delete.
                        return successOrNotResponse.response.success;
                    }
                });
    }
}
