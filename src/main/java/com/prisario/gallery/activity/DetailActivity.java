/*
 * Shows a list of label and value rows for the pictures handed to start. A single picture gets its
 * name, path, size, resolution, dates and place; several get their count, total size and date
 * range. The list is handed over through DataHolder under one key, so it does not travel in the
 * intent, and it is removed when the screen finishes. The subclasses change only the hooks
 * isPrivate and showsLabel and pass their own class to start.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.gallery.R;
import com.prisario.gallery.base.BaseImageActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import util.DataHolder;

/**
 * Details of the pictures handed in: name, path, size, resolution, date and place of one picture,
 * or the count, total size and dates of several.
 */
public class DetailActivity extends BaseImageActivity {
    /**
     * The single DataHolder key. Opening this screen again replaces the list stored earlier.
     */
    private static final String KEY_IMAGES = "detail_images";

    private ViewGroup container;

    public static void start(Context context, List<?> images) {
        List<ImageEntity> list = new ArrayList<>();
        if (images != null) {
            // Entries that are not ImageEntity are skipped. If none are left, the private start
            // opens nothing.
            for (Object item : images) {
                if (item instanceof ImageEntity) {
                    list.add((ImageEntity) item);
                }
            }
        }
        start(context, list, DetailActivity.class);
    }

    public static void open(Context context, List<?> images) {
        start(context, images);
    }

    public static void start(Context context, ImageEntity image) {
        start(context, image, DetailActivity.class);
    }

    protected static void start(Context context, ImageEntity image, Class<?> screen) {
        // A null picture leaves the list empty, so nothing is opened.
        List<ImageEntity> list = new ArrayList<>(1);
        if (image != null) {
            list.add(image);
        }
        start(context, list, screen);
    }

    private static void start(Context context, List<ImageEntity> images, Class<?> screen) {
        if (images.isEmpty()) {
            return;
        }
        // The list can be long, so it goes through the holder instead of the intent.
        DataHolder.put(KEY_IMAGES, images);
        Intent intent = new Intent(context, screen);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        if (DataHolder.get(KEY_IMAGES) == null) {
            // Nothing to show (the process was recreated): leave.
            finish();
            return true;
        }
        return super.parseIntent(savedInstanceState);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        container = rootView.findViewById(R.id.detail_container);
        showDetails();
    }

    /**
     * Fills the rows; the pictures are those handed to start.
     */
    @SuppressWarnings("unchecked")
    protected void showDetails() {
        // parseIntent has already finished the screen when this list is missing. Exactly one
        // picture gets the full view; any other count gets the summary.
        List<ImageEntity> images = (List<ImageEntity>) DataHolder.get(KEY_IMAGES);
        if (images.size() == 1) {
            showImage(images.get(0));
        } else {
            showImages(images);
        }
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            DataHolder.remove(KEY_IMAGES);
        }
        super.onDestroy();
    }

    /**
     * Whether the path where the file really is may be shown. Private pictures show the path they
     * came from instead of their hidden store.
     */
    protected boolean isPrivate() {
        return false;
    }

    /**
     * Whether the picture's label (its note) is listed.
     */
    protected boolean showsLabel() {
        return false;
    }

    protected void showImage(ImageEntity image) {
        addRow(R.string.detail_name, util.FileUtils.getDisplayName(image.getPath()));
        if (isPrivate()) {
            addRow(R.string.detail_original_path, image.getOriginalPath());
        } else {
            addRow(R.string.detail_path, image.getPath());
        }
        long size = image.getSize();
        // When the size is missing, the file's length is used instead, and File.length gives 0 for
        // a file that does not exist.
        if (size <= 0 && image.getPath() != null) {
            size = new File(image.getPath()).length();
        }
        addRow(R.string.detail_size, Formatter.formatFileSize(this, size));
        addRow(R.string.detail_resolution, resolutionText(image));
        if (image.isVideo() && image.getDuration() > 0) {
            // The duration is in milliseconds and formatElapsedTime takes seconds: for example,
            // 75000 becomes 75, shown as 1:15.
            addRow(R.string.detail_duration, DateUtils.formatElapsedTime(image.getDuration() / 1000));
        }
        addRow(R.string.detail_date, dateText(image.getDateTaken()));
        addRow(R.string.detail_modified, dateText(image.getLastModify()));
        addRow(R.string.detail_place, placeText(image));
        if (showsLabel() && !TextUtils.isEmpty(image.getNote())) {
            addRow(R.string.detail_note, image.getNote());
        }
    }

    protected void showImages(List<ImageEntity> images) {
        long total = 0;
        // The date range starts as an empty one: first at its largest possible value and last at
        // 0.
        long first = Long.MAX_VALUE;
        long last = 0;
        for (ImageEntity image : images) {
            // Negative sizes count as 0. For example, sizes of 1000, -1 and 2000 add up to 3000.
            total += Math.max(image.getSize(), 0);
            long date = image.getDateTaken();
            // Pictures with no date are left out of the range. If none has a date, last stays 0
            // and the row reads Unknown.
            if (date > 0) {
                first = Math.min(first, date);
                last = Math.max(last, date);
            }
        }
        addRow(R.string.detail_count, String.valueOf(images.size()));
        addRow(R.string.detail_size, Formatter.formatFileSize(this, total));
        addRow(R.string.detail_date_range, last == 0 ? null : dateRangeText(first, last));
    }

    protected String resolutionText(ImageEntity image) {
        int width = image.getWidth();
        int height = image.getHeight();
        if ((width <= 0 || height <= 0) && image.isImage() && image.getPath() != null) {
            // The media store had no size: read it from the file's header.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // inJustDecodeBounds reads only the size from the file and builds no bitmap. If
            // decoding fails the sizes are not positive, and the method returns null.
            BitmapFactory.decodeFile(image.getPath(), options);
            width = options.outWidth;
            height = options.outHeight;
        }
        // For example, a width of 4000 and a height of 3000 give "4000 x 3000".
        return width > 0 && height > 0 ? width + " x " + height : null;
    }

    protected String placeText(ImageEntity image) {
        // "unknow_address" marks a place that was looked up and not found.
        if (!TextUtils.isEmpty(image.getAddress()) && !ImageEntity.UNKNOWN_ADDRESS.equals(image.getAddress())) {
            return image.getAddress();
        }
        double latitude = image.getLatitude();
        double longitude = image.getLongitude();
        // A position of exactly 0, 0 is treated as having no location.
        if (latitude == 0 && longitude == 0) {
            return null;
        }
        // Locale.US keeps the decimal point a dot: for example, 48.8566 and 2.3522 give "48.85660,
        // 2.35220".
        return String.format(Locale.US, "%.5f, %.5f", latitude, longitude);
    }

    protected String dateText(long time) {
        if (time <= 0) {
            return null;
        }
        // A time of zero or less counts as unknown. Otherwise the date is medium length and the
        // time short, in the device locale.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    protected String dateRangeText(long first, long last) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String from = format.format(new Date(first));
        String to = format.format(new Date(last));
        // Two times on the same formatted day show as a single date instead of a range.
        return from.equals(to) ? from : from + " - " + to;
    }

    /**
     * Adds a label and its value; an empty value reads "Unknown".
     */
    protected void addRow(int labelId, String value) {
        // Inflating against container with attachToRoot set to false gives the row the container's
        // layout params; addView then attaches it.
        View row = getLayoutInflater().inflate(R.layout.item_detail, container, false);
        ((TextView) row.findViewById(R.id.detail_label)).setText(labelId);
        ((TextView) row.findViewById(R.id.detail_value)).setText(
                TextUtils.isEmpty(value) ? getString(R.string.detail_unknown) : value);
        container.addView(row);
    }
}
