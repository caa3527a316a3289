/*
 * Serves typed values and Gson-encoded objects stored one per file, with every call acting on the
 * path last set through file. A shared instance is created lazily by get or explicitly by init. It
 * holds one FileMethod, so a read, write or remove uses whichever path the most recent file call
 * set. Numbers and booleans are written as their String.valueOf text and parsed back, giving 0 or
 * false for missing or unparsable content.
 */
package com.youzan.mobile.file;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.youzan.mobile.tools.ClusterException;

import java.lang.reflect.Type;

public class FileStorage {

    private static FileStorage instance;

    private FileMethod fileMethod;
    private Gson gson;

    FileStorage(Gson gson) {
        this.gson = gson;
        this.fileMethod = new FileMethod();
    }

    public static FileStorage get() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    public static void init() {
        init(new Gson());
    }

    public static void init(Gson gson) {
        // Replaces any earlier instance, together with the path it held.
        instance = new FileStorage(gson);
    }

    public FileStorage file(String path) {
        fileMethod.setPath(path);
        return this;
    }

    public boolean getBoolean() throws ClusterException {
        boolean value = false;
        try {
            // Boolean.parseBoolean returns false for null or for any text other than true, so a
            // missing file gives false.
            value = Boolean.parseBoolean(getString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    public float getFloat() throws ClusterException {
        float value = 0F;
        try {
            // A missing file passes null here. Float.parseFloat(null) throws NullPointerException,
            // which this catch handles by returning 0.
            value = Float.parseFloat(getString());
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        return value;
    }

    public int getInt() throws ClusterException {
        int value = 0;
        try {
            // Integer.parseInt throws NumberFormatException for null, so a missing file gives 0
            // here; Long.parseLong below behaves the same way.
            value = Integer.parseInt(getString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    public long getLong() throws ClusterException {
        long value = 0L;
        try {
            value = Long.parseLong(getString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    public <T> T getObject(Class<T> type) throws ClusterException {
        try {
            // Gson returns null for null input. Malformed JSON throws JsonSyntaxException, which
            // is reported as ClusterException.
            return gson.fromJson(getString(), type);
        } catch (JsonIOException | JsonSyntaxException e) {
            throw new ClusterException("deserialize failed");
        }
    }

    public <T> T getObject(Type type) throws ClusterException {
        try {
            return gson.fromJson(getString(), type);
        } catch (JsonIOException | JsonSyntaxException e) {
            throw new ClusterException("deserialize failed");
        }
    }

    public String getString() throws ClusterException {
        // The file is read twice, once for the null test and once for the value returned.
        if (fileMethod.getValue() == null) {
            return null;
        } else {
            return fileMethod.getValue();
        }
    }

    public FileStorage putBoolean(boolean value) throws ClusterException {
        fileMethod.putValue(String.valueOf(value).getBytes());
        return this;
    }

    public FileStorage putFloat(float value) throws ClusterException {
        fileMethod.putValue(String.valueOf(value).getBytes());
        return this;
    }

    public FileStorage putInt(int value) throws ClusterException {
        fileMethod.putValue(String.valueOf(value).getBytes());
        return this;
    }

    public FileStorage putLong(long value) throws ClusterException {
        fileMethod.putValue(String.valueOf(value).getBytes());
        return this;
    }

    public void putObject(Object value) throws ClusterException {
        // Example: an object with a field count set to 3 is written as {"count":3};
        // gson.toJson(null) gives the text null, which getObject reads back as null.
        putString(gson.toJson(value));
    }

    public FileStorage putString(String value) throws ClusterException {
        // getBytes uses the platform default charset, and FileMethod.getValue decodes with the
        // same default.
        fileMethod.putValue(value.getBytes());
        return this;
    }

    public boolean remove() throws ClusterException {
        return fileMethod.remove();
    }
}
