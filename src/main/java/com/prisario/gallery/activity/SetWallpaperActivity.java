/*
 * Lets the user crop an image and apply it as the wallpaper for the home screen, the lock screen
 * or both. The static helpers build an intent carrying a file URI for the image path, its
 * orientation and two screen flags; parseIntent reads them, and initViews loads the image into the
 * crop view, revealing the save control once it has loaded. Tapping save crops through loadImage,
 * then applyBitmap writes the bitmap through WallpaperManager on a background executor, recycles
 * it and finishes. A load, crop or apply failure shows an operation-fail toast.
 */
package com.prisario.gallery.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.crop.MaxImageView;
import com.lb.library.AndroidUtil;
import com.lb.library.ContextHolder;

import executor.AppExecutors;

import app.image2.CropCallback;
import app.image2.ImageLoadCallback;

import resources.R;

import display.ImmersiveUtil;

import util.StatusBarUtil;
import util.ToastUtils;

import java.io.File;

public class SetWallpaperActivity extends BaseActivity {

    private Uri imageUri;
    /**
     * homeScreen and lockScreen both default to true when the extras are absent.
     */
    private boolean homeScreen;
    private boolean lockScreen;
    private int imageOrientation;
    private MaxImageView cropView;
    private View loadingView;
    private View contentView;
    /**
     * Set while a wallpaper write runs on the executor; applyBitmap rejects another bitmap while
     * it is true.
     */
    private boolean applying;

    public static void setBothScreens(BaseActivity activity, ImageEntity entity) {
        Intent intent = new Intent();
        intent.putExtra("home_screen", true);
        intent.putExtra("lock_screen", true);
        startWallpaper(activity, entity, intent);
    }

    public static void setHomeScreen(BaseActivity activity, ImageEntity entity) {
        Intent intent = new Intent();
        intent.putExtra("home_screen", true);
        intent.putExtra("lock_screen", false);
        startWallpaper(activity, entity, intent);
    }

    public static void setLockScreen(BaseActivity activity, ImageEntity entity) {
        Intent intent = new Intent();
        intent.putExtra("home_screen", false);
        intent.putExtra("lock_screen", true);
        startWallpaper(activity, entity, intent);
    }

    /**
     * A null intent is replaced by a fresh one that has no screen extras, so both screens then
     * default to true in parseIntent.
     */
    public static void startWallpaper(BaseActivity activity, ImageEntity entity, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setComponent(new ComponentName(activity, SetWallpaperActivity.class));
        intent.setData(Uri.fromFile(new File(entity.getPath())));
        intent.putExtra("image_orientation", entity.getOrientation());
        activity.startActivity(intent);
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        imageUri = intent.getData();
        // Without a URI there is nothing to crop, so it toasts, ends the activity and returns true
        // instead of calling the superclass.
        if (imageUri == null) {
            ToastUtils.show(this, R.string.operation_fail);
            AndroidUtil.end(this);
            return true;
        }
        homeScreen = intent.getBooleanExtra("home_screen", true);
        lockScreen = intent.getBooleanExtra("lock_screen", true);
        imageOrientation = intent.getIntExtra("image_orientation", 0);
        StatusBarUtil.setup(this);
        ImmersiveUtil.setTranslucentStatus(this, true);
        ImmersiveUtil.setTranslucentNavigation(this, true);
        ImmersiveUtil.setLayoutFullScreen(this, true);
        return super.parseIntent(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_wallpaper;
    }

    @Override
    protected void initViews(View coordinatorLayout, Bundle savedInstanceState) {
        findViewById(R.id.set_wallpaper_back).setOnClickListener(v -> onBackPressed());
        contentView = findViewById(R.id.set_wallpaper_save);
        contentView.setOnClickListener(v -> cropAndApply());
        TextView textView = findViewById(R.id.set_wallpaper_text);
        // Below API 24 only the home screen can be targeted, which matches the single-argument
        // setBitmap call used there in applyBitmap.
        if (Build.VERSION.SDK_INT >= 24) {
            if (homeScreen && lockScreen) {
                textView.setText(R.string.set_home_lock_screen);
            } else if (lockScreen) {
                textView.setText(R.string.set_lock_screen);
            } else {
                textView.setText(R.string.set_home_screen);
            }
        } else {
            textView.setText(R.string.set_home_screen);
        }
        loadingView = findViewById(R.id.loading);
        cropView = findViewById(R.id.set_wallpaper_image);
        // On a successful load the spinner is hidden and the save control shown; a failed load
        // closes the activity.
        cropView.loadFromUri(this, imageUri, imageOrientation, new ImageLoadCallback() {
            @Override
            public void onFailed() {
                ToastUtils.show(SetWallpaperActivity.this, R.string.operation_fail);
                finish();
            }

            @Override
            public void onLoaded() {
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void cropAndApply() {
        // The spinner stays up through crop and apply; it is hidden again only when applyBitmap
        // rejects the bitmap, since every other path finishes the activity.
        loadingView.setVisibility(View.VISIBLE);
        cropView.loadImage(new CropCallback() {
            @Override
            public void onFailed() {
                ToastUtils.show(SetWallpaperActivity.this, R.string.operation_fail);
                finish();
            }

            @Override
            public void onSucceeded(Bitmap cropBitmap) {
                applyBitmap(cropBitmap);
            }
        });
    }

    public void applyBitmap(Bitmap cropBitmap) {
        if (applying || cropBitmap == null) {
            ToastUtils.show(this, R.string.operation_fail);
            loadingView.setVisibility(View.GONE);
            return;
        }
        // The service is obtained on the calling thread before the work is handed to the executor.
        WallpaperManager wallpaperManager = (WallpaperManager) getSystemService(WALLPAPER_SERVICE);
        AppExecutors.getExecutor().execute(() -> {
            applying = true;
            try {
                // Flags traced: lock only gives FLAG_LOCK, home only gives FLAG_SYSTEM, both give
                // the two flags combined, and both false also gives FLAG_SYSTEM; the null crop
                // hint applies the whole bitmap.
                if (Build.VERSION.SDK_INT >= 24) {
                    // Lock screen only when asked for it alone, otherwise the home screen too.
                    wallpaperManager.setBitmap(cropBitmap, null, true,
                            homeScreen && lockScreen ? WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK
                                    : lockScreen ? WallpaperManager.FLAG_LOCK : WallpaperManager.FLAG_SYSTEM);
                } else {
                    wallpaperManager.setBitmap(cropBitmap);
                }
                // The toast uses the context from ContextHolder instead of the activity, because
                // it runs on the executor thread.
                ToastUtils.show(ContextHolder.getInstance().getContext(), R.string.set_wallpaper_successful);
            } catch (Exception e) {
                ToastUtils.show(ContextHolder.getInstance().getContext(), R.string.operation_fail);
            } finally {
                // The bitmap is recycled on both success and failure once the write is done; the
                // check avoids recycling it twice.
                if (!cropBitmap.isRecycled()) {
                    cropBitmap.recycle();
                }
                applying = false;
                // finish must run on the UI thread, so it is posted back from the executor.
                runOnUiThread(() -> finish());
            }
        });
    }
}
