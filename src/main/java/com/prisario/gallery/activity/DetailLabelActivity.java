package com.prisario.gallery.activity;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Details of the picture shown in the full-screen preview, with its label.
 */
public class DetailLabelActivity extends DetailActivity {

    public static void start(Context context, ImageEntity image) {
        start(context, image, DetailLabelActivity.class);
    }

    @Override
    protected boolean showsLabel() {
        return true;
    }
}
