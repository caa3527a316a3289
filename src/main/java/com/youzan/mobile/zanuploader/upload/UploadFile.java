/*
 * Parcelable description of one file to upload: the original local path, the optional converted
 * file that is actually sent, a target name, mime type, tag and compress flag. Builder normalizes
 * a path or file URI and fills in defaults. convertFilePath and uploadToken are not builder fields
 * and are set afterwards through setters. getFileSize measures the original path, while
 * getConvertFile returns the file that the uploader checks and sends. equals and hashCode compare
 * only mimeType, uploadFilePath and tag.
 */
package com.youzan.mobile.zanuploader.upload;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传文件描述对象
 * convertFilePath，转换后的文件路径，实际上传的文件
 * isNeedCompress，是否需要压缩
 * mimeType，默认类型，
 * remoteFileName，远程归属路径、文件名等信息
 * uploadFilePath，本地文件路径
 * tag,上传标签
 */
public class UploadFile implements Parcelable {
    private String serverFileName;  //上传到云的目标文件名
    private String mimeType;        //默认是application/octet-stream
    private String uploadFilePath;  //原始文件路径
    private String convertFilePath; //转换后文件路径

    private String tag; // 上传标签
    private boolean needCompress; //是否需要压缩

    /**
     * Not part of the Builder, the parcel, or equality. It is set only through the package-private
     * setter, so it is lost when the object crosses a Parcel.
     */
    private String uploadToken;

    public static class Builder {
        private String serverFileName;  //上传到云的目标文件名
        private String mimeType;        //默认是application/octet-stream
        private String uploadFilePath;  //原始文件路径
        private String tag; // 上传标签
        private boolean needCompress; //是否需要压缩

        public UploadFile build() {
            return new UploadFile(this);
        }

        public Builder mimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder remoteFileName(String remoteFileName) {
            this.serverFileName = remoteFileName;
            return this;
        }

        public Builder setNeedCompress(boolean needCompress) {
            this.needCompress = needCompress;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder(String uploadFilePath) {
            serverFileName = "";
            mimeType = "application/octet-stream";
            Uri uri = Uri.parse(uploadFilePath);
            if (!StringUtil.isEmpty(uri.getPath())) {
                this.uploadFilePath = uri.getPath();
            } else {
                if (uploadFilePath.startsWith("file:///")) {
                    this.uploadFilePath = uploadFilePath.replace("file:///", "");
                } else {
                    this.uploadFilePath = uploadFilePath;
                }
            }
            needCompress = false;
            tag = "";
        }

        /**
         * Copy constructor behind newBuilder. It does not copy convertFilePath or uploadToken, so
         * a rebuilt file has neither until they are set again.
         */
        private Builder(UploadFile uploadFile) {
            this.serverFileName = uploadFile.serverFileName;
            this.mimeType = uploadFile.mimeType;
            this.uploadFilePath = uploadFile.uploadFilePath;
            this.needCompress = uploadFile.needCompress;
            this.tag = uploadFile.tag;
        }
    }

    /**
     * convertFilePath stays null here, so getConvertFile returns null and an upload fails the
     * existence check until setConvertFilePath is called.
     */
    public UploadFile(Builder builder) {
        super();
        serverFileName = builder.serverFileName;
        mimeType = builder.mimeType;
        uploadFilePath = builder.uploadFilePath;
        tag = builder.tag;
        needCompress = builder.needCompress;
    }

    /**
     * Creates one entry per path, in list order, without removing duplicates. A null list throws
     * on paths.size().
     */
    public static ArrayList<UploadFile> createUploadFiles(List<String> paths) {
        ArrayList<UploadFile> list = new ArrayList<>();

        int size = paths.size();
        for (int i = 0; i < size; i++) {
            list.add(create(paths.get(i)));
        }

        return list;
    }

    public static ArrayList<UploadFile> createUploadFiles(String... paths) {
        ArrayList<UploadFile> list = new ArrayList<>();

        for (String p : paths) {
            list.add(create(p));
        }

        return list;
    }

    public static UploadFile create(String uploadFilePath) {
        return new Builder(uploadFilePath).build();
    }

    /**
     * Measures the original path, not the converted file, and returns 0 for an empty path or a
     * missing file. QiniuUploader uses it only for the cache-hit progress event.
     */
    long getFileSize() {
        long ret = 0L;
        if (StringUtil.isEmpty(uploadFilePath))
            return ret;
        File file = new File(uploadFilePath);
        return file.exists() ? file.length() : ret;
    }

    void setUploadToken(String token) {
        this.uploadToken = token;
    }

    /**
     * Returns null when no converted path has been set, which QiniuUploader treats as a missing
     * file.
     */
    public File getConvertFile() {
        if (StringUtil.isEmpty(convertFilePath)) {
            return null;
        }
        return new File(convertFilePath);
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getServerFileName() {
        return serverFileName;
    }

    public String getTag() {
        return tag;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public boolean isNeedCompress() {
        return needCompress;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public void setConvertFilePath(String convertFilePath) {
        this.convertFilePath = convertFilePath;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor below. Adding a field
     * means changing both places in the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverFileName);
        dest.writeString(mimeType);
        dest.writeString(uploadFilePath);
        dest.writeString(convertFilePath);
        dest.writeString(tag);
        // The boolean is written as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(needCompress ? (byte) 1 : (byte) 0);
    }

    protected UploadFile(Parcel in) {
        serverFileName = in.readString();
        mimeType = in.readString();
        uploadFilePath = in.readString();
        convertFilePath = in.readString();
        tag = in.readString();
        needCompress = in.readByte() != 0;
    }

    public static final Creator<UploadFile> CREATOR = new Creator<UploadFile>() {
        @Override
        public UploadFile createFromParcel(Parcel source) {
            return new UploadFile(source);
        }

        @Override
        public UploadFile[] newArray(int size) {
            return new UploadFile[size];
        }
    };

    /**
     * serverFileName, convertFilePath, needCompress and uploadToken are ignored, so two files that
     * differ only in those fields compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UploadFile that = (UploadFile) o;

        if (mimeType != null ? !mimeType.equals(that.mimeType) : that.mimeType != null) return false;
        if (uploadFilePath != null ? !uploadFilePath.equals(that.uploadFilePath) : that.uploadFilePath != null)
            return false;
        return tag != null ? tag.equals(that.tag) : that.tag == null;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, combined with the usual multiplier of 31, so equal
        // objects always hash alike.
        int result = mimeType != null ? mimeType.hashCode() : 0;
        result = 31 * result + (uploadFilePath != null ? uploadFilePath.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        return result;
    }
}
