package com.prisario.gallery.activity;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Details of a picture in the private space: the path it came from stands for its hidden store.
 */
public class DetailPrivacyActivity extends DetailActivity {

    public static void start(Context context, ImageEntity image) {
        start(context, image, DetailPrivacyActivity.class);
    }

    @Override
    protected boolean isPrivate() {
        return true;
    }
}
