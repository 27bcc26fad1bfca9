/*
 * Maps User objects to rows of the USER table and back for greenDAO. createTable and dropTable
 * manage the schema, and bindValues writes an entity's ten fields into a prepared statement.
 * readEntity builds or refills a User from a cursor row, and the key methods tie the
 * auto-increment _id to User.id. Column order is shared by Properties, the CREATE statement,
 * bindValues, readEntity and the User constructor, so a column that is added or moved must change
 * in all of them together.
 */
package com.wm.voicetoword.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

import com.wm.voicetoword.bean.User;

// Written by hand in the shape greenDAO 3.3.0 generates for the entity bean.User.
/** 
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in column _id; the other nine are plain TEXT
         * columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * An ordinal is both the column index in a row read at offset 0 and one less than the bind
         * index: MusicId, ordinal 1, is read at offset+1 and bound at 2.
         */
        public final static Property MusicId = new Property(1, String.class, "musicId", false, "MUSIC_ID");
        public final static Property MusicName = new Property(2, String.class, "musicName", false, "MUSIC_NAME");
        public final static Property MusicText = new Property(3, String.class, "musicText", false, "MUSIC_TEXT");
        public final static Property MusicTypes = new Property(4, String.class, "musicTypes", false, "MUSIC_TYPES");
        public final static Property MusicSize = new Property(5, String.class, "musicSize", false, "MUSIC_SIZE");
        public final static Property MusicDate = new Property(6, String.class, "musicDate", false, "MUSIC_DATE");
        public final static Property Duration = new Property(7, String.class, "duration", false, "DURATION");
        public final static Property MusicPath = new Property(8, String.class, "musicPath", false, "MUSIC_PATH");
        public final static Property Text = new Property(9, String.class, "text", false, "TEXT");
    }


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The constructor DaoSession uses, so that this DAO works within that session's identity
     * scope.
     */
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, creating a table that already exists does nothing instead of failing;
        // OpenHelper passes false because onCreate runs only on a new database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite never reuse an _id, even after the highest row is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MUSIC_ID\" TEXT," + // 1: musicId
                "\"MUSIC_NAME\" TEXT," + // 2: musicName
                "\"MUSIC_TEXT\" TEXT," + // 3: musicText
                "\"MUSIC_TYPES\" TEXT," + // 4: musicTypes
                "\"MUSIC_SIZE\" TEXT," + // 5: musicSize
                "\"MUSIC_DATE\" TEXT," + // 6: musicDate
                "\"DURATION\" TEXT," + // 7: duration
                "\"MUSIC_PATH\" TEXT," + // 8: musicPath
                "\"TEXT\" TEXT);"); // 9: text
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // DevOpenHelper passes true, so an upgrade on a database that lacks the table does not
        // fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // The statement is reused across inserts and null fields are skipped below; clearing makes
        // a skipped parameter NULL instead of the previous entity's value.
        stmt.clearBindings();

        // A null id leaves _id as NULL, so SQLite assigns the next row id on insert.
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so ordinal n binds at n+1; text, ordinal 9, binds at 10.
            stmt.bindLong(1, id);
        }

        String musicId = entity.getMusicId();
        if (musicId != null) {
            stmt.bindString(2, musicId);
        }

        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(3, musicName);
        }

        String musicText = entity.getMusicText();
        if (musicText != null) {
            stmt.bindString(4, musicText);
        }

        String musicTypes = entity.getMusicTypes();
        if (musicTypes != null) {
            stmt.bindString(5, musicTypes);
        }

        String musicSize = entity.getMusicSize();
        if (musicSize != null) {
            stmt.bindString(6, musicSize);
        }

        String musicDate = entity.getMusicDate();
        if (musicDate != null) {
            stmt.bindString(7, musicDate);
        }

        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(8, duration);
        }

        String musicPath = entity.getMusicPath();
        if (musicPath != null) {
            stmt.bindString(9, musicPath);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(10, text);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Wraps the raw Android statement so both entry points share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; with offset 0 the key is column
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order, and each NULL column becomes a null field rather than
        // 0 or an empty string.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // musicId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // musicName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // musicText
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // musicTypes
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // musicSize
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // musicDate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // duration
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // musicPath
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // text
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refills an existing User instead of creating one, reading the same columns in the same
        // order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMusicId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMusicName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMusicText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMusicTypes(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMusicSize(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMusicDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDuration(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMusicPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setText(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so a User inserted with a null id
        // holds its key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(User entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(User entity) {
        // Unlike getKey, this throws on a null entity; a null id means the row has no key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO update existing rows of this entity by key.
        return true;
    }
    
}
