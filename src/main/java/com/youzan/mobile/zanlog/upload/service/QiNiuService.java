/*
 * Declares the multipart file upload to the Qiniu host. The token goes as a text part and the file
 * as its own part, and the reply comes in a QiNiuResponse wrapper.
 */
package com.youzan.mobile.zanlog.upload.service;

import com.youzan.mobile.zanlog.upload.response.QiNiuResponse;
import com.youzan.mobile.zanlog.upload.response.QiNiuUploadResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface QiNiuService {
    String QI_NIU_URL = "https://up.qiniu.com";

    @Multipart
    @POST(QI_NIU_URL)
    Observable<QiNiuResponse<QiNiuUploadResponse>> uploadFile(@Part("token") RequestBody token,
                                                              @Part MultipartBody.Part file);
}
