/*
 * Maps DownLoadBean objects to rows of the DOWN_LOAD_BEAN table and back. Properties fixes each
 * field's ordinal and column name. createTable and dropTable build the schema in that same column
 * order. The two bindValues methods write fields to statement parameters at ordinal plus one, and
 * readEntity reads them back at offset plus ordinal. That column order is the shared rule, so
 * adding, removing or moving a field means changing Properties, createTable, both bindValues
 * methods and readEntity together.
 */
package com.jalrevan.app.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWN_LOAD_BEAN", written by hand in the form the greenDAO 3.2.2 generator gives
 * for the DownLoadBean entity.
 */
public class DownLoadBeanDao extends AbstractDao<DownLoadBean, Long> {

    /**
     * This is the same name that createTable and dropTable quote by hand, so a rename has to
     * change all three.
     */
    public static final String TABLENAME = "DOWN_LOAD_BEAN";

    /**
     * Properties of entity DownLoadBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal, and it must match the field's
         * position in the CREATE TABLE list and in readEntity; only Id is marked as the primary
         * key and maps to the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Album = new Property(1, String.class, "album", false, "ALBUM");
        public final static Property Goods = new Property(2, String.class, "goods", false, "GOODS");
        public final static Property Albumid = new Property(3, String.class, "albumid", false, "ALBUMID");
        public final static Property Path = new Property(4, String.class, "path", false, "PATH");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property Statues = new Property(6, int.class, "statues", false, "STATUES");
        public final static Property Progress = new Property(7, String.class, "progress", false, "PROGRESS");
        public final static Property Total = new Property(8, String.class, "total", false, "TOTAL");
    }

    public DownLoadBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails if the table already exists; DaoMaster's
        // onCreate passes false because it runs only on a new database.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is an INTEGER PRIMARY KEY, so SQLite assigns it when an entity is inserted with a
        // null id.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWN_LOAD_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ALBUM\" TEXT," + // 1: album
                "\"GOODS\" TEXT," + // 2: goods
                "\"ALBUMID\" TEXT," + // 3: albumid
                "\"PATH\" TEXT," + // 4: path
                "\"URL\" TEXT," + // 5: url
                "\"STATUES\" INTEGER NOT NULL ," + // 6: statues
                "\"PROGRESS\" TEXT," + // 7: progress
                "\"TOTAL\" TEXT);"); // 8: total
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is not an error; the dev upgrade path
        // relies on this before it recreates the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWN_LOAD_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownLoadBean entity) {
        // Clearing first makes a null field leave its parameter unbound, which SQLite stores as
        // NULL, instead of keeping a value bound for a previous entity.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            // Statement parameters are 1-based, so each field binds at its Property ordinal plus
            // one; for example, statues has ordinal 6 and binds at 7.
            stmt.bindLong(1, id);
        }

        String album = entity.album;
        if (album != null) {
            stmt.bindString(2, album);
        }

        String goods = entity.goods;
        if (goods != null) {
            stmt.bindString(3, goods);
        }

        String albumid = entity.albumid;
        if (albumid != null) {
            stmt.bindString(4, albumid);
        }

        String path = entity.path;
        if (path != null) {
            stmt.bindString(5, path);
        }

        String url = entity.url;
        if (url != null) {
            stmt.bindString(6, url);
        }
        // statues is a primitive and is bound unconditionally, which matches its NOT NULL column.
        stmt.bindLong(7, entity.statues);

        String progress = entity.progress;
        if (progress != null) {
            stmt.bindString(8, progress);
        }

        String total = entity.total;
        if (total != null) {
            stmt.bindString(9, total);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownLoadBean entity) {
        // This overload does the same work for a plain SQLiteStatement and has to stay in step
        // with the DatabaseStatement version above.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String album = entity.album;
        if (album != null) {
            stmt.bindString(2, album);
        }

        String goods = entity.goods;
        if (goods != null) {
            stmt.bindString(3, goods);
        }

        String albumid = entity.albumid;
        if (albumid != null) {
            stmt.bindString(4, albumid);
        }

        String path = entity.path;
        if (path != null) {
            stmt.bindString(5, path);
        }

        String url = entity.url;
        if (url != null) {
            stmt.bindString(6, url);
        }
        stmt.bindLong(7, entity.statues);

        String progress = entity.progress;
        if (progress != null) {
            stmt.bindString(8, progress);
        }

        String total = entity.total;
        if (total != null) {
            stmt.bindString(9, total);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, read at offset plus ordinal 0; a NULL
        // gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DownLoadBean readEntity(Cursor cursor, int offset) {
        DownLoadBean entity = new DownLoadBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownLoadBean entity, int offset) {
        // Every column is read at offset plus its ordinal, so the entity's nine columns can start
        // partway along a wider row; with offset 0, PROGRESS is read from column 7.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.album = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.goods = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.albumid = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.path = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.url = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        // No isNull check is made here because the column is NOT NULL; a NULL would come back from
        // getInt as 0 anyway.
        entity.statues = cursor.getInt(offset + 6);
        entity.progress = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.total = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
    }

    @Override
    protected final Long updateKeyAfterInsert(DownLoadBean entity, long rowId) {
        // After an insert, the row id SQLite assigned is written back into the entity, so later
        // updates and deletes of the same object can find its row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(DownLoadBean entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownLoadBean entity) {
        // Unlike getKey, this dereferences the entity, so the caller must not pass null.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
