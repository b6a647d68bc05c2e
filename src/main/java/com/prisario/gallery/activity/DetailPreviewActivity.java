package com.prisario.gallery.activity;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Details of the picture opened from another app.
 */
public class DetailPreviewActivity extends DetailActivity {

    public static void start(Context context, ImageEntity image) {
        start(context, image, DetailPreviewActivity.class);
    }
}
