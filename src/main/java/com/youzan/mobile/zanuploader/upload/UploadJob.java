/*
 * Holds the settings and file list for one upload batch and carries them across Android parcels.
 * Callers fill a Builder, whose build() runs the UploadJob constructor. That constructor gives the
 * job a fresh random id, turns caching off when no cache signal was given, and marks files listed
 * in noCompressPaths as not needing compression. newBuilder() copies a job back into a Builder so
 * it can be changed and rebuilt, which produces a new id. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order.
 */
package com.youzan.mobile.zanuploader.upload;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.youzan.mobile.biz.wsc.ui.video.tencent.VideoToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class UploadJob implements Parcelable {
    /**
     * Random UUID set on every constructor call, so a job rebuilt through newBuilder().build()
     * gets a different id. The process registry matches jobs by this value.
     */
    private String uploadJobId;
    /**
     * Stays null when the builder turned caching off. It is an empty string when caching was asked
     * for without a signal, and otherwise holds the builder's signal.
     */
    private String cacheSignal;
    private boolean privateFlag;     //default is public
    private boolean checkCrcFlag;    //default do not check crc
    /**
     * Job-wide compression switch. UploadProcess compresses a file when either this flag or the
     * file's own flag is true.
     */
    private boolean needCompressFlag;
    private boolean needCacheFlag;
    private boolean needCreateVideoFlag;//默认自动创建短视频
    private int imageMaxWidth;
    private int imageMaxHeight;

    private ArrayList<UploadFile> uploadFiles;

    /**
     * Paths whose files have their per-file compression flag cleared by the constructor.
     */
    private ArrayList<String> noCompressPaths;

    private String tag;             //用于标记用户指定标记，任意
    private String accessToken;
    private String qiniuToken;
    private String kdtId;

    //FOR TENCENT UPLOADER
    private VideoToken videoToken;

    private String appId;
    private Context context;

    /**
     * Copies the builder's values. The uploadFiles list is taken by reference rather than copied,
     * so later additions through the same builder also reach this job.
     */
    public UploadJob(Builder builder) {
        uploadJobId = UUID.randomUUID().toString();
        privateFlag = builder.privateFlag;
        checkCrcFlag = builder.checkCrcFlag;
        needCompressFlag = builder.needCompressFlag;
        qiniuToken = builder.qiniuToken;
        imageMaxHeight = builder.imageMaxHeight;
        imageMaxWidth = builder.imageMaxWidth;
        uploadFiles = builder.uploadFiles;
        tag = builder.tag;
        accessToken = builder.accessToken;
        kdtId = builder.kdtId;
        appId = builder.appId;
        context = builder.context;
        videoToken = builder.videoToken;

        // Caching stays on only if the builder wants it and also supplies a non-empty signal. For
        // example, needCache() with cacheSignal("a") gives true and "a". The builder defaults
        // (flag true, signal "") give false and "".
        if (builder.needCacheFlag) {
            needCacheFlag = true;
            if (!StringUtil.isEmpty(builder.cacheSignal)) {
                cacheSignal = builder.cacheSignal;
            } else {
                //如果没传缓存唯一标识不缓存上传
                cacheSignal = "";
                needCacheFlag = false;
            }
        } else {
            needCacheFlag = false;
        }

        needCreateVideoFlag = builder.needCreateVideoFlag;
        noCompressPaths = builder.noCompressPaths;
        // Example: with files a.jpg and b.jpg and noCompressPaths [b.jpg], a.jpg is left alone and
        // b.jpg is replaced in place by a copy whose needCompress is false. The HashSet keeps each
        // lookup constant time. The writes land in the list shared with the builder.
        if (!noCompressPaths.isEmpty()) {
            Set<String> noCompressPathsSet = new HashSet<>();
            noCompressPathsSet.addAll(noCompressPaths);
            int uploadFileSize = uploadFiles.size();
            for (int i = 0; i < uploadFileSize; i++) {
                if (noCompressPathsSet.contains(uploadFiles.get(i).getUploadFilePath())) {
                    uploadFiles.set(i, uploadFiles.get(i).newBuilder()
                            .setNeedCompress(false)
                            .build());
                }
            }
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAppId() {
        return appId;
    }

    public String getCacheSignal() {
        return cacheSignal;
    }

    public Context getContext() {
        return context;
    }

    public int getImageMaxHeight() {
        return imageMaxHeight;
    }

    public int getImageMaxWidth() {
        return imageMaxWidth;
    }

    @Deprecated
    public String getKdtId() {
        return kdtId;
    }

    public String getQiniuToken() {
        return qiniuToken;
    }

    public String getTag() {
        return tag;
    }

    public ArrayList<UploadFile> getUploadFiles() {
        return uploadFiles;
    }

    public String getUploadJobId() {
        return uploadJobId;
    }

    public VideoToken getVideoToken() {
        return videoToken;
    }

    public boolean isCheckCrc() {
        return checkCrcFlag;
    }

    public boolean isNeedCache() {
        return needCacheFlag;
    }

    public boolean isNeedCompress() {
        return needCompressFlag;
    }

    public boolean isNeedCreateVideo() {
        return needCreateVideoFlag;
    }

    public boolean isPrivate() {
        return privateFlag;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Sums each file's reported size, and an empty list gives 0. UploadProcess reads this once, at
     * its construction, as the total for progress reports.
     */
    long totalFileSize() {
        long size = 0;
        for (UploadFile uploadFile : uploadFiles) {
            size += uploadFile.getFileSize();
        }
        return size;
    }

    public static final Creator<UploadJob> CREATOR = new Creator<UploadJob>() {
        @Override
        public UploadJob createFromParcel(Parcel in) {
            return new UploadJob(in);
        }

        @Override
        public UploadJob[] newArray(int size) {
            return new UploadJob[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cacheSignal);
        dest.writeByte(this.privateFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.checkCrcFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needCompressFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needCacheFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needCreateVideoFlag ? (byte) 1 : (byte) 0);
        dest.writeInt(this.imageMaxWidth);
        dest.writeInt(this.imageMaxHeight);
        dest.writeTypedList(this.uploadFiles);
        dest.writeString(this.tag);
        dest.writeStringList(this.noCompressPaths);
        dest.writeString(this.accessToken);
        dest.writeString(this.kdtId);
        dest.writeString(this.appId);
        dest.writeString(this.uploadJobId);
        dest.writeString(this.qiniuToken);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. The constructor's cache and
     * noCompressPaths rules do not run here, because the values arrive as already stored. The job
     * also keeps the id it was written with.
     */
    protected UploadJob(Parcel in) {
        this.cacheSignal = in.readString();
        this.privateFlag = in.readByte() != 0;
        this.checkCrcFlag = in.readByte() != 0;
        this.needCompressFlag = in.readByte() != 0;
        this.needCacheFlag = in.readByte() != 0;
        this.needCreateVideoFlag = in.readByte() != 0;
        this.imageMaxWidth = in.readInt();
        this.imageMaxHeight = in.readInt();
        this.uploadFiles = in.createTypedArrayList(UploadFile.CREATOR);
        this.tag = in.readString();
        this.noCompressPaths = in.createStringArrayList();
        this.accessToken = in.readString();
        this.kdtId = in.readString();
        this.appId = in.readString();
        this.uploadJobId = in.readString();
        this.qiniuToken = in.readString();
    }

    /**
     * Starts with these defaults: public bucket, no CRC check, compression on, caching requested,
     * video creation on, size 0 by 0, empty tokens and empty lists.
     */
    public static class Builder {
        private String cacheSignal = "";
        private String kdtId = "";
        private boolean privateFlag = false;     //default is public
        private boolean checkCrcFlag = false;    //default do not check crc
        private boolean needCompressFlag = true;
        private boolean needCacheFlag = true;
        private boolean needCreateVideoFlag = true;
        private int imageMaxWidth = 0;
        private int imageMaxHeight = 0;
        private String tag;             //用于标记用户指定标记，任意
        private String accessToken = "";
        private String qiniuToken = "";
        private String appId;
        private Context context;

        //FOR TENCENT UPLOADER
        private VideoToken videoToken;

        private ArrayList<UploadFile> uploadFiles = new ArrayList<>();
        private ArrayList<String> noCompressPaths = new ArrayList<>();

        public Builder() {
        }

        /**
         * @param accessToken 用户accessToken
         * @return 当前对象
         */
        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * @param uploadFilePaths :var args for upload file path,文件路径
         * @return the current instance of Builder
         */
        public Builder addUploadFiles(String... uploadFilePaths) {
            // Each path becomes an UploadFile through UploadFile.create and is appended after any
            // existing entries.
            for (String uploadFilePath : uploadFilePaths) {
                UploadFile uploadFile = UploadFile.create(uploadFilePath);
                uploadFiles.add(uploadFile);
            }
            return this;
        }

        /**
         * Copies a job's settings for newBuilder(). The file list is shared with the job rather
         * than copied. noCompressPaths is not copied and starts empty, but files the job already
         * marked keep their cleared flag. A null or empty cacheSignal or kdtId becomes an empty
         * string.
         */
        private Builder(UploadJob job) {
            this.privateFlag = job.privateFlag;
            this.checkCrcFlag = job.checkCrcFlag;
            this.needCompressFlag = job.needCompressFlag;
            this.imageMaxHeight = job.imageMaxHeight;
            this.imageMaxWidth = job.imageMaxWidth;
            this.uploadFiles = job.uploadFiles;
            this.tag = job.tag;
            this.accessToken = job.accessToken;
            this.needCacheFlag = job.needCacheFlag;
            this.needCreateVideoFlag = job.needCreateVideoFlag;
            this.qiniuToken = job.qiniuToken;
            this.context = job.context;
            this.appId = job.appId;
            this.videoToken = job.videoToken;

            if (!StringUtil.isEmpty(job.cacheSignal)) {
                this.cacheSignal = job.cacheSignal;
            } else {
                //如果没传缓存唯一标识不缓存上传
                this.cacheSignal = "";
            }

            if (!StringUtil.isEmpty(job.kdtId)) {
                this.kdtId = job.kdtId;
            } else {
                this.kdtId = "";
            }
        }

        /**
         * 上传至七牛私有云空间
         *
         * @return the current instance
         */
        public Builder isPrivate() {
            this.privateFlag = true;
            return this;
        }

        /**
         * 上传至七牛公有云空间
         *
         * @return the current instance
         */
        public Builder isPublic() {
            this.privateFlag = false;
            return this;
        }

        /**
         * 检查上传文件的 crc 值
         *
         * @return the current instance
         */
        public Builder checkCrc() {
            this.checkCrcFlag = true;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withVideoToken(VideoToken videoToken) {
            this.videoToken = videoToken;
            return this;
        }

        /**
         * 无需进行文件临时缓存
         *
         * @return the current instance
         */
        public Builder noCache() {
            this.needCacheFlag = false;
            return this;
        }

        public Builder needCache() {
            this.needCacheFlag = true;
            return this;
        }

        /**
         * 无需对图片进行压缩处理
         *
         * @return the current instance
         */
        //TODO 何时有必要性进行压缩？
        public Builder noCompress() {
            this.needCompressFlag = false;
            return this;
        }

        /**
         * 指定图片压缩后的宽高
         *
         * @param width  图片压缩后宽
         * @param height 图片压缩后高
         * @return the current instance
         */
        public Builder imageMaxSize(int width, int height) {
            this.imageMaxWidth = width;
            this.imageMaxHeight = height;

            return this;
        }

        /**
         * Appends the given UploadFile objects unchanged, keeping their own compression flags.
         */
        public Builder addUploadFiles(UploadFile... uploadFileVarArgs) {
            for (UploadFile uploadFiles : uploadFileVarArgs) {
                this.uploadFiles.add(uploadFiles);
            }
            return this;
        }

        /**
         * Removes only the first file whose path equals filePath, and no match leaves the list
         * unchanged. The loop breaks right after the removal, so the size bound taken before it is
         * never used again.
         */
        public Builder removeUploadFile(String filePath) {
            for (int i = 0, size = this.uploadFiles.size(); i < size; i++) {
                if (this.uploadFiles.get(i).getUploadFilePath().equals(filePath)) {
                    this.uploadFiles.remove(i);
                    break;
                }
            }
            return this;
        }

        /**
         * Appends to the current list, unlike uploadPaths, which replaces it.
         */
        public Builder uploadFiles(List<UploadFile> uploadFilesList) {
            this.uploadFiles.addAll(uploadFilesList);
            return this;
        }

        /**
         * Replaces the whole list with UploadFiles built from the paths. This drops files added
         * earlier and ends any sharing with a source job's list.
         */
        public Builder uploadPaths(List<String> paths) {
            this.uploadFiles = UploadFile.createUploadFiles(paths);
            return this;
        }

        /**
         * @param tag 上传操作相关标识
         * @return the current instance
         */
        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * 自定义七牛 token 值
         *
         * @param qiniuToken 自定义七牛 token
         * @return the current instance
         */
        public Builder qiniuToken(String qiniuToken) {
            this.qiniuToken = qiniuToken;
            return this;
        }

        /**
         * @param kdtId 用户所属的 kdtId
         * @return the current instance
         */
        @Deprecated
        public Builder kdtId(String kdtId) {
            this.kdtId = kdtId;
            return this;
        }

        /**
         * 不自动创建短视频
         *
         * @return the current instance
         */
        public Builder noCreateVideo() {
            this.needCreateVideoFlag = false;
            return this;
        }

        /**
         * 显式指定上传图片是否已经压缩
         *
         * @param uploadFilePaths 指定是否进行压缩处理的图片路径
         * @return the current instance
         */
        public Builder noCompressPaths(List<String> uploadFilePaths) {
            // Null or empty input is ignored. Paths accumulate across calls, and duplicates do no
            // harm because the constructor collects them into a set.
            if (uploadFilePaths != null && !uploadFilePaths.isEmpty()) {
                this.noCompressPaths.addAll(uploadFilePaths);
            }
            return this;
        }

        /**
         * @param appId 缓存标识
         * @return the current instance
         */
        public Builder cacheSignal(String appId) {
            // Stores its argument as the cache signal, not as appId; appId(String) is what sets
            // that field.
            this.cacheSignal = appId;
            return this;
        }

        /**
         * @param appId 用户所属于的 appId
         * @return the current instance
         */
        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * @return upload job instance
         */
        public UploadJob build() {
            // Each call makes a new job with a new id. Jobs built from the same builder share its
            // file list.
            return new UploadJob(this);
        }
    }
}
