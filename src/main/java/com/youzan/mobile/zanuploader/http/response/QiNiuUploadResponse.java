/*
 * Result of one uploaded file, made Parcelable so it can be passed in a Parcel. Qiniu's key and
 * hash go in as JSON text, followed by the file, the upload id and the code, in that order.
 * createCacheResponse builds one with code 1 and no file or id.
 */
package com.youzan.mobile.zanuploader.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.youzan.mobile.zanuploader.upload.UploadFile;

/**
 * One uploaded file: Qiniu's reply ({"response": {...}}), the file, the process id and code 1 once
 * stamped by the uploader.
 */
public class QiNiuUploadResponse implements Parcelable {
    public QiniuResponse response;
    public UploadFile uploadFile;
    public String uploadId;
    public int code;

    public QiNiuUploadResponse() {
    }

    public static QiNiuUploadResponse createCacheResponse(QiniuResponse response) {
        QiNiuUploadResponse cached = new QiNiuUploadResponse();
        cached.response = response;
        cached.code = 1;
        return cached;
    }

    protected QiNiuUploadResponse(Parcel in) {
        // Reads in the same order that writeToParcel writes, so changing one without the other
        // garbles every field after the change.
        response = new Gson().fromJson(in.readString(), QiniuResponse.class);
        uploadFile = in.readParcelable(UploadFile.class.getClassLoader());
        uploadId = in.readString();
        code = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson writes a null response as "null", which reads back as null.
        dest.writeString(new Gson().toJson(response));
        dest.writeParcelable(uploadFile, flags);
        dest.writeString(uploadId);
        dest.writeInt(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QiNiuUploadResponse> CREATOR = new Creator<QiNiuUploadResponse>() {
        @Override
        public QiNiuUploadResponse createFromParcel(Parcel in) {
            return new QiNiuUploadResponse(in);
        }

        @Override
        public QiNiuUploadResponse[] newArray(int size) {
            return new QiNiuUploadResponse[size];
        }
    };
}
