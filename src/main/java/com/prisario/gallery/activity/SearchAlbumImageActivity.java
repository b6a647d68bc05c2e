/*
 * Opens the album image screen in search mode: openSearch shows a feature interstitial through
 * AdHelper, and the callback it passes starts this activity with the group and an is_search flag.
 */
package com.prisario.gallery.activity;

import android.content.Intent;

import app.album.AdHelper;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

public class SearchAlbumImageActivity extends AlbumImageActivity {
    public static void openSearch(BaseActivity activity, GroupEntity entity) {
        AdHelper.showFeatureInterstitial(activity, () -> {
            Intent intent = new Intent(activity, SearchAlbumImageActivity.class);
            intent.putExtra("group_entity", entity);
            intent.putExtra("is_search", true);
            activity.startActivity(intent);
        });
    }
}
