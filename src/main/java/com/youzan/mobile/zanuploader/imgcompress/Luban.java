package com.youzan.mobile.zanuploader.imgcompress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;

/**
 * Image compression before upload: the image is scaled down to the gear's longest side and saved
 * as JPEG, lowering the quality until it fits under the threshold. A file that is no image is
 * returned as it is.
 */
public class Luban {
    /** The gear the uploader uses: longest side 1280 px; lower gears keep more (1920 px). */
    public static final int THIRD_GEAR = 3;

    private final String dir;
    private long threshHoldSize;
    private int gear = THIRD_GEAR;
    private File file;

    private Luban(String dir) {
        this.dir = dir;
    }

    public static Luban get(String dir) {
        return new Luban(dir);
    }

    public Luban setThreshHoldSize(long bytes) {
        threshHoldSize = bytes;
        return this;
    }

    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    public Observable<File> asObservable() {
        return Observable.fromCallable(this::syncCompress);
    }

    public File syncCompress() throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return file;
        }
        int maxSide = gear < THIRD_GEAR ? 1920 : 1280;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return file;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        do {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (threshHoldSize > 0 && out.size() > threshHoldSize && quality > 10);
        bitmap.recycle();
        File folder = new File(dir);
        folder.mkdirs();
        File target = new File(folder, "luban_" + System.nanoTime() + ".jpg");
        try (FileOutputStream fileOut = new FileOutputStream(target)) {
            out.writeTo(fileOut);
        }
        return target;
    }
}
