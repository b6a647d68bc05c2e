/*
 * Shows an album's details once its pictures are loaded. start packs the album and the path flag
 * into the intent, and parseIntent reads them back. showDetails starts the background load, where
 * loadInBackground asks DataManager for the album's pictures. onDataLoaded then adds the name row,
 * the path row (only when the flag is set), and the count, total size and date range worked out
 * from that list.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import app.gallery.db.DataManager;

import java.io.File;
import java.util.List;

/**
 * Details of an album: name, path, item count, total size and dates. The path is left out for
 * albums that are no folder (places).
 */
public class DetailAlbumActivity extends DetailActivity {
    private static final String EXTRA_GROUP = "group_entity";
    private static final String EXTRA_SHOW_PATH = "show_path";

    private GroupEntity group;
    private boolean showPath;

    public static void start(Context context, GroupEntity group, boolean showPath) {
        Intent intent = new Intent(context, DetailAlbumActivity.class);
        intent.putExtra(EXTRA_GROUP, group);
        intent.putExtra(EXTRA_SHOW_PATH, showPath);
        // A start from a context that is no Activity, such as the application, needs a new task
        // for Android to launch the screen.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void open(Context context, GroupEntity group, boolean showPath) {
        start(context, group, showPath);
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        group = getIntent().getParcelableExtra(EXTRA_GROUP);
        // The path is shown unless the caller turned it off.
        showPath = getIntent().getBooleanExtra(EXTRA_SHOW_PATH, true);
        // Without an album there is nothing to show: the screen finishes and true is returned,
        // while false means the album was read.
        if (group == null) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void showDetails() {
        // The rows wait for the album's pictures, which load in the background.
        startLoad();
    }

    /**
     * The album's folder; when unknown, the folder of its cover.
     */
    static String folderOf(GroupEntity group) {
        // For example, a cover at /sdcard/DCIM/Trip/a.jpg with no album path gives
        // /sdcard/DCIM/Trip.
        if (!TextUtils.isEmpty(group.getAlbumPath())) {
            return group.getAlbumPath();
        }
        if (!TextUtils.isEmpty(group.getPath())) {
            return new File(group.getPath()).getParent();
        }
        // Null when the album has neither path; ExcludeAlbumActivity skips such albums.
        return null;
    }

    @Override
    protected Object loadInBackground(Object args) {
        return DataManager.getInstance().getGroupImages(group);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object args, Object result) {
        List<ImageEntity> images = (List<ImageEntity>) result;
        addRow(com.prisario.gallery.R.string.detail_name, group.getBucketName());
        if (showPath) {
            addRow(com.prisario.gallery.R.string.detail_path, folderOf(group));
        }
        long total = 0;
        long first = Long.MAX_VALUE;
        long last = 0;
        // If the load gave no list, the count falls back to the album's own count, the size stays
        // 0 and no date range is shown.
        int count = images == null ? group.getCount() : images.size();
        if (images != null) {
            for (ImageEntity image : images) {
                // Negative sizes add nothing.
                total += Math.max(image.getSize(), 0);
                long date = image.getDateTaken();
                // Dates of 0 or less are unknown and skipped; for example, dates 300, 0, 100 give
                // first 100 and last 300.
                if (date > 0) {
                    first = Math.min(first, date);
                    last = Math.max(last, date);
                }
            }
        }
        addRow(com.prisario.gallery.R.string.detail_count, String.valueOf(count));
        addRow(com.prisario.gallery.R.string.detail_size, Formatter.formatFileSize(this, total));
        // last stays 0 only when no picture had a date, so first still holds Long.MAX_VALUE and
        // must not be shown.
        addRow(com.prisario.gallery.R.string.detail_date_range,
                last == 0 ? null : dateRangeText(first, last));
    }
}
