/*
 * Stores simple typed values as text in the CLUSTER table through one shared ClusterDao, opened on
 * a database file named cluster-db. Each getter reads the key's text through getString and parses
 * it. It falls back to the given default when the key is missing, its value is empty or parsing
 * fails. Each putter turns the value into text, inserts or replaces the row for that key, and
 * returns this for chaining. getInstance or init must run before get returns a usable object.
 */
package com.youzan.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.youzan.mobile.tools.ClusterException;

import java.util.List;

public class Database {

    private static volatile Database instance;

    private ClusterDao clusterDao;

    private SQLiteDatabase database;

    private Database(Context context) {
        // DevOpenHelper drops the table on any schema version change, so stored values are lost
        // when the version changes.
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, "cluster-db", null);
        database = devOpenHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(database);
        DaoSession daoSession = daoMaster.newSession();
        clusterDao = daoSession.getClusterDao();
    }

    /**
     * Returns null until getInstance or init has run.
     */
    public static Database get() {
        return instance;
    }

    public static Database getInstance(Context context) {
        // Double-checked locking; the field is volatile so that other threads see a fully built
        // instance.
        if (instance == null) {
            synchronized (Database.class) {
                if (instance == null) {
                    instance = new Database(context);
                }
            }
        }
        return instance;
    }

    /**
     * Unlike getInstance, this always builds a new object and replaces any earlier one.
     */
    public static synchronized void init(Context context) {
        instance = new Database(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            String value = getString(key, "");
            if (!TextUtils.isEmpty(value)) {
                // Stored text other than true, in any case, gives false rather than the default,
                // because parseBoolean does not throw.
                return Boolean.parseBoolean(value);
            } else {
                return defaultValue;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public float getFloat(String key, float defaultValue) {
        try {
            String value = getString(key, "");
            if (!TextUtils.isEmpty(value)) {
                return Float.parseFloat(value);
            } else {
                return defaultValue;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        try {
            String value = getString(key, "");
            if (!TextUtils.isEmpty(value)) {
                // Example: a stored 12.5 makes parseInt throw NumberFormatException, so the
                // default is returned.
                return Integer.parseInt(value);
            } else {
                return defaultValue;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        try {
            String value = getString(key, "");
            if (!TextUtils.isEmpty(value)) {
                return Long.parseLong(value);
            } else {
                return defaultValue;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public String getString(String key, String defaultValue) {
        // Key is the primary key, so the list holds at most one row.
        List<Cluster> users = clusterDao.queryBuilder().where(ClusterDao.Properties.Key.eq(key)).list();
        if (users.size() > 0) {
            String value = users.get(0).getValue();
            // A stored empty string is treated like a missing key and returns defaultValue.
            if (!TextUtils.isEmpty(value)){
                defaultValue = value;
            }
        }
        return defaultValue;
    }

    public Database putBoolean(String key, boolean value) throws ClusterException {
        clusterDao.insertOrReplace(new Cluster(key, String.valueOf(value)));
        return this;
    }

    public Database putFloat(String key, float value) throws ClusterException {
        clusterDao.insertOrReplace(new Cluster(key, String.valueOf(value)));
        return this;
    }

    public Database putInt(String key, int value) throws ClusterException {
        clusterDao.insertOrReplace(new Cluster(key, String.valueOf(value)));
        return this;
    }

    public Database putLong(String key, long value) throws ClusterException {
        clusterDao.insertOrReplace(new Cluster(key, String.valueOf(value)));
        return this;
    }

    public Database putString(String key, String value) throws ClusterException {
        // Only putString checks the returned row id; a negative result becomes a ClusterException.
        long result = clusterDao.insertOrReplace(new Cluster(key, value));
        if (result < 0) {
            throw new ClusterException("database insert fail");
        }
        return this;
    }

    public boolean remove(String key) throws ClusterException {
        // Returns false when no row had that key.
        int affected = database.delete(clusterDao.getTablename(), "key = ?", new String[]{key});
        return (affected > 0);
    }
}
