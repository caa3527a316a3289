/*
 * Retrofit calls to the upload host. One is a multipart form upload to a full URL. The other two
 * are the steps of a chunked upload: send a block, then assemble the file from block contexts,
 * with the size in the path.
 */
package com.youzan.mobile.zanuploader.http;

import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;
import rx.Observable;

/**
 * Qiniu upload host: form upload, and mkblk/mkfile for resumable uploads.
 */
public interface QiniuUploadApi {

    @Multipart
    @POST
    Observable<Response<QiNiuUploadResponse>> uploadFile(@Url String url, @Part MultipartBody.Part token,
                                                         @Part MultipartBody.Part file);

    @POST("mkblk/{size}")
    Call<Map<String, Object>> makeBlock(@Header("Authorization") String auth, @Path("size") long size,
                                        @Body RequestBody block);

    @POST("mkfile/{size}")
    Call<QiNiuUploadResponse> makeFile(@Header("Authorization") String auth, @Path("size") long size,
                                       @Body RequestBody contexts);
}
