/*
 * Supplies the country calling-code list, grouped into CountryCategoryModel entries, and caches it
 * in AccountStore. fetch compares the store's save time with the clock. Data older than ten
 * minutes triggers a network request whose result is written back to the store; otherwise the
 * stored list is emitted from a background read delivered on the main thread.
 */
package com.youzan.mobile.account.api;

import android.content.Context;

import com.youzan.mobile.account.AccountStore;
import com.youzan.mobile.account.AppInfo;
import com.youzan.mobile.account.model.CountryCategoryModel;
import com.youzan.mobile.account.remote.response.CountryCodeResponse;
import com.youzan.mobile.account.remote.services.CountryCodeService;
import com.youzan.mobile.remote.CarmenServiceFactory;
import com.youzan.mobile.remote.rx.transformer.RemoteTransformer;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CountryCodeAPI extends BaseAPI {
    //间隔大于10分钟才去查询最新的国家区号数据
    private static final long REFRESH_CODE_LIST_INTERVAL = 10 * 60 * 1000;

    private CountryCodeService countryCodeService;


    public CountryCodeAPI(Context context, AppInfo appInfo, AccountStore accountStore) {
        super(context, appInfo, accountStore);
        this.countryCodeService = CarmenServiceFactory.createEntry(CountryCodeService.class);
    }

    public Observable<List<CountryCategoryModel>> fetch(){
        final AccountStore accountStore = getAccountStore();
        Context context = getContext();
        // For example, data saved 5 minutes ago gives 300,000 ms, which is not above 600,000, so
        // the stored list is used, while 11 minutes gives 660,000 and triggers a request. Exactly
        // 10 minutes still counts as fresh, and a save time ahead of the clock gives a negative
        // age that also keeps the cache.
        long lastSaveTime = accountStore.getCountryDataSavedTime();

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastSaveTime > REFRESH_CODE_LIST_INTERVAL) {
            return countryCodeService.retrieve()
                    .compose(new RemoteTransformer<CountryCodeResponse>(context))
                    .map(new Func1<CountryCodeResponse, List<CountryCategoryModel>>() {
                        @Override
                        public List<CountryCategoryModel> call(CountryCodeResponse response) {
                            return response.response.data;
                        }
                    })
                    .doOnNext(new Action1<List<CountryCategoryModel>>() {
                        @Override
                        public void call(List<CountryCategoryModel> countryCategoryModels) {
                            // Saves only after a successful, unwrapped response, so a failed
                            // request keeps the previous data.
                            accountStore.saveCountryData(countryCategoryModels);
                        }
                    });
        } else {
            // Reads the stored list on the io scheduler and delivers onNext and onCompleted on the
            // Android main thread.
            return Observable.create(new Observable.OnSubscribe<List<CountryCategoryModel>>() {
                @Override
                public void call(Subscriber<? super List<CountryCategoryModel>> subscriber) {
                    // Skips the store read when the subscriber has already unsubscribed.
                    if (subscriber.isUnsubscribed()) {
                        return;
                    }
                    subscriber.onNext(accountStore.getCountryData());
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }
}
