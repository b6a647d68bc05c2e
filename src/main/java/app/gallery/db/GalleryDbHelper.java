/*
 * Opens the local gallery SQLite database at schema version 9, building the image, album, app,
 * story and story_image tables when the file is first created and bringing older files forward
 * step by step. onCreate writes every table in its latest shape, while onUpgrade only adds what
 * each older version lacked, so both routes must end with the same columns. Every statement goes
 * through execSafely, which discards SQL errors, so a failed CREATE or ALTER leaves the schema
 * short without stopping later steps. Two upgrade steps also write values through AppSettings.
 */
package app.gallery.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.gallery.AppSettings;

/**
 * 创建数据库
 */
public class GalleryDbHelper extends SQLiteOpenHelper {

    public GalleryDbHelper(Context context) {
        // Version 9 here must match the highest oldVersion check in onUpgrade; raising it without
        // a matching block leaves upgraded files missing columns that new files get.
        super(context, "gallery.db", null, 9);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Enabling write-ahead logging in onConfigure applies it before onCreate or onUpgrade run,
        // letting reads proceed while a write is in progress.
        db.enableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a new database file; each table uses IF NOT EXISTS, so repeating a create
        // over an existing table does nothing.
        createImageTable(db);
        createAlbumTable(db);
        createAppTable(db);
        createStoryTable(db);
        createStoryImageTable(db);
    }

    private void createImageTable(SQLiteDatabase db) {
        // _data is unique under NOCASE, so two paths differing only in ASCII letter case count as
        // the same row and the second insert fails; is_person defaults to -1 rather than 0.
        String SQL_CREATE_IMAGE_TABLE = "CREATE TABLE IF NOT EXISTS image (  "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,  "
                + "media_id INTEGER DEFAULT 0,  "
                + "_data TEXT UNIQUE NOT NULL COLLATE NOCASE,  "
                + "_size INTEGER DEFAULT 0,  "
                + "_time INTEGER NOT NULL,  "
                + "last_modify INTEGER NOT NULL,  "
                + "longitude REAL DEFAULT 0,  "
                + "latitude REAL DEFAULT 0,  "
                + "address_country TEXT,  "
                + "address_admin_area TEXT,  "
                + "address_sub_admin_area TEXT,  "
                + "address_locality TEXT,  "
                + "address_sub_locality TEXT,  "
                + "address_thoroughfare TEXT,  "
                + "address TEXT,  "
                + "full_address TEXT,  "
                + "media_type INTEGER DEFAULT 1,  "
                + "bucket_id  INTEGER DEFAULT 0,  "
                + "bucket_name TEXT,  "
                + "orientation INTEGER DEFAULT 0,  "
                + "collect_time INTEGER DEFAULT 0,  "
                + "exclude_time INTEGER DEFAULT 0,  "
                + "delete_time INTEGER DEFAULT 0,  "
                + "width INTEGER DEFAULT 0,  "
                + "height INTEGER DEFAULT 0,  "
                + "duration INTEGER DEFAULT 0,  "
                + "video_start_time INTEGER DEFAULT 0,  "
                + "subtitle_path TEXT,  "
                + "subtitle_offset integer default 0,  "
                + "subtitle_position integer default 0,  "
                + "subtitle_position_offset integer default 0,  "
                + "story_type integer default 0,  "
                + "story_hide_time integer default 0,  "
                + "similar_finger integer default 0,  "
                + "similar_gray_avg integer default 0,  "
                + "similar_red_avg integer default 0,  "
                + "similar_green_avg integer default 0,  "
                + "similar_blue_avg integer default 0,  "
                + "video_texture TEXT,  "
                + "label TEXT,  "
                + "is_person INTEGER DEFAULT -1)";
        execSafely(db, SQL_CREATE_IMAGE_TABLE);

    }


    private void createAlbumTable(SQLiteDatabase db) {
        // album_path is unique and album_name required; the four sort columns start at 9999 when
        // no value is given.
        String SQL_CREATE_ALBUM_TABLE = "CREATE TABLE IF NOT EXISTS album (  "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,  "
                + "album_id INTEGER DEFAULT 0,  "
                + "album_path TEXT UNIQUE NOT NULL,  "
                + "album_name TEXT NOT NULL,  "
                + "bucket_id INTEGER DEFAULT 0,  "
                + "sort INTEGER DEFAULT 9999,  "
                + "image_sort_type INTEGER DEFAULT 0,  "
                + "image_sort_desc INTEGER DEFAULT 0,  "
                + "photo_album_sort INTEGER DEFAULT 9999,  "
                + "video_album_sort INTEGER DEFAULT 9999,  "
                + "default_sort INTEGER DEFAULT 9999,  "
                + "pin_time INTEGER DEFAULT 0,  "
                + "type INTEGER DEFAULT 1,  "
                + "cover_path TEXT,  "
                + "create_time INTEGER DEFAULT 0,  "
                + "modify_time INTEGER DEFAULT 0,  "
                + "group_type INTEGER DEFAULT 0,  "
                + "group_parent INTEGER DEFAULT 0)";
        execSafely(db, SQL_CREATE_ALBUM_TABLE);
    }


    private void createAppTable(SQLiteDatabase db) {
        // One row per unique package_name, with a usage count and a last time that both start at
        // 0.
        String SQL_CREATE_APP_TABLE = "CREATE TABLE IF NOT EXISTS app (  "
                + "package_name TEXT UNIQUE NOT NULL,  "
                + "usage_count INTEGER DEFAULT 0,  "
                + "last_time INTEGER DEFAULT 0)";
        execSafely(db, SQL_CREATE_APP_TABLE);

    }


    private void createStoryTable(SQLiteDatabase db) {
        // story_type is the unique key that story_image rows point at; start_time and end_time
        // default to -1 rather than 0.
        String SQL_CREATE_STORY_TABLE = "CREATE TABLE IF NOT EXISTS story (  "
                + "story_type INTEGER UNIQUE NOT NULL,  "
                + "last_story_type INTEGER DEFAULT 0,  "
                + "collect_time INTEGER DEFAULT 0,  "
                + "start_time INTEGER DEFAULT -1,  "
                + "end_time INTEGER DEFAULT -1,  "
                + "story_title TEXT ,  "
                + "story_address TEXT,  "
                + "cover_path TEXT,  "
                + "music_path TEXT,  "
                + "default_music_path TEXT)";

        execSafely(db, SQL_CREATE_STORY_TABLE);
    }


    private void createStoryImageTable(SQLiteDatabase db) {
        // Each row ties a required story_type to a required media_id; the CASCADE clauses act only
        // while SQLite foreign key enforcement is on for the connection.
        String SQL_CREATE_STORY_IMAGE_TABLE = "CREATE TABLE IF NOT EXISTS story_image ( _id INTEGER PRIMARY KEY autoincrement, "
                + "story_type INTEGER not null, media_id INTEGER not null, "
                + "image_hide_time INTEGER default 0, image_sort INTEGER default 0, "
                + "FOREIGN KEY (story_type) REFERENCES story(story_type) ON DELETE CASCADE ON UPDATE CASCADE,"
                + " FOREIGN KEY (media_id) REFERENCES image(media_id) ON DELETE CASCADE ON UPDATE CASCADE)";
        execSafely(db, SQL_CREATE_STORY_IMAGE_TABLE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The blocks are cumulative, not exclusive: a file at version 6 runs the <7, <8 and <9
        // blocks in that order, while a version 1 file runs all eight.
        if (oldVersion < 2) {
            // Version 1 files get the story_image table, and both stored story scan times are
            // reset to 0.
            createStoryImageTable(db);
            AppSettings.getInstance().setScanStoryTime("_image", 0L);
            AppSettings.getInstance().setScanStoryTime("_video", 0L);
        }
        if (oldVersion < 3) {
            execSafely(db, "alter table image add label TEXT");
        }
        if (oldVersion < 4) {
            // Adds the six album columns introduced at version 4, each reading 0 for existing
            // rows.
            execSafely(db, "alter table album add column album_id  INTEGER DEFAULT 0");
            execSafely(db, "alter table album add column bucket_id  INTEGER DEFAULT 0");
            execSafely(db, "alter table album add column create_time  INTEGER DEFAULT 0");
            execSafely(db, "alter table album add column modify_time  INTEGER DEFAULT 0");
            execSafely(db, "alter table album add column group_type  INTEGER DEFAULT 0");
            execSafely(db, "alter table album add column group_parent INTEGER DEFAULT 0");
        }
        if (oldVersion < 5) {
            // Adds the video start time and the five similar_ columns to image, then turns the
            // recent image timeline setting on.
            execSafely(db, "alter table image add column video_start_time  INTEGER DEFAULT 0");
            execSafely(db, "alter table image add column similar_finger  INTEGER DEFAULT 0");
            execSafely(db, "alter table image add column similar_gray_avg  INTEGER DEFAULT 0");
            execSafely(db, "alter table image add column similar_red_avg  INTEGER DEFAULT 0");
            execSafely(db, "alter table image add column similar_green_avg  INTEGER DEFAULT 0");
            execSafely(db, "alter table image add column similar_blue_avg  INTEGER DEFAULT 0");
            AppSettings.getInstance().setRecentImageTimeline(true);
        }
        if (oldVersion < 6) {
            execSafely(db, "alter table story_image add column image_sort  INTEGER DEFAULT 0");
        }
        if (oldVersion < 7) {
            // A file coming from before version 6 already got image_sort in the block above;
            // execSafely drops the resulting error, so the story columns below are still added.
            execSafely(db, "alter table story_image add column image_sort  INTEGER DEFAULT 0");
            execSafely(db, "alter table story add column last_story_type INTEGER DEFAULT 0 ");
            execSafely(db, "alter table story add column start_time INTEGER DEFAULT -1");
            execSafely(db, "alter table story add column end_time  INTEGER DEFAULT -1");
            execSafely(db, "alter table story add column story_address TEXT");
            execSafely(db, "alter table story add column default_music_path TEXT");
        }
        if (oldVersion < 8) {
            execSafely(db, "alter table image add video_texture TEXT ");
        }
        if (oldVersion < 9) {
            // Existing image rows read is_person as -1 after this, the same default onCreate
            // declares.
            execSafely(db, "alter table image add column is_person INTEGER DEFAULT -1");
        }
    }

    /**
     * Runs one statement and drops any exception, so callers cannot tell whether it took effect;
     * this is what lets each create and upgrade step continue past a failed statement.
     */
    private void execSafely(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception ignore) {
        }
    }
}
