/*
 * Maps Cluster entities, each a text key with an optional text value, to rows of the CLUSTER table
 * for greenDAO. The static methods create and drop the table. The overrides bind an entity into a
 * prepared statement for writes and read one back from a cursor, using the column positions
 * declared in Properties.
 */
package com.youzan.mobile.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CLUSTER".
 */
public class ClusterDao extends AbstractDao<Cluster, String> {

    public static final String TABLENAME = "CLUSTER";


    /**
     * Properties of entity Cluster.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives index, type, field name, primary-key flag and column name; the index
         * is the column offset that readKey and readEntity add to the cursor offset.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
    }


    public ClusterDao(DaoConfig config) {
        super(config);
    }

    public ClusterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CLUSTER\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"VALUE\" TEXT);"); // 1: value
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CLUSTER\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Cluster entity) {
        // Clearing first matters because a null value is never bound, so parameter 2 stays NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();

        // Statement parameters start at 1 while Properties ordinals start at 0, so the key goes to
        // parameter 1 and the value to parameter 2.
        stmt.bindString(1, entity.getKey());

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Columns are read relative to offset, so this entity's columns can begin at any position
        // in the cursor row.
        return cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Cluster readEntity(Cursor cursor, int offset) {
        Cluster entity = new Cluster( //
                cursor.getString(offset + 0), // key
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // value
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Cluster entity, int offset) {
        entity.setKey(cursor.getString(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(Cluster entity, long rowId) {
        // The primary key is the text key itself, so the SQLite row id is ignored and the key set
        // before the insert is kept.
        return entity.getKey();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(Cluster entity) {
        if (entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
