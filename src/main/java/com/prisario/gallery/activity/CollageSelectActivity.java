/*
 * Lets the user pick pictures for the photo editor's collage, stitch, template or freestyle
 * screen, starting with any paths handed in by the static start methods. One ImageSelector holds
 * the chosen pictures and is shared by the album grid's adapter and the horizontal strip's
 * adapter, and onSelectionChanged refreshes both along with the count. Loading happens in two
 * steps through loadInBackground and onDataLoaded: first the album list together with the
 * pre-chosen pictures, then one album's pictures once it is tapped. Start copies the chosen paths
 * into a PosterParams, which is either the one stored statically by start or a new one, and opens
 * the editor that matches the mode.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.R;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.manager.listener.PhotoSaveListener;
import com.prisario.photoeditor.manager.params.PosterParams;

import java.util.ArrayList;
import java.util.List;

import app.album.AlbumHelper;
import app.album.ImageSelector;
import app.gallery.adapter.CollageSelectAdapter;
import app.gallery.adapter.CollageSelectAdapter2;
import app.gallery.adapter.CollageTemplateAdapter;
import app.gallery.db.DataManager;
import app.model.DataChangeEvent;
import app.model.MainThreadEventBus;
import util.ToastUtils;

/**
 * Chooses the pictures for the photo editor's collage, stitch, template or freestyle screen:
 * the albums, then one album's pictures; the chosen ones line up in a strip (a tap there takes one
 * out) and Start hands their paths to the editor. Template and freestyle may use one picture
 * several times, so their grid shows how often each is chosen.
 */
public class CollageSelectActivity extends BasePreviewActivity implements View.OnClickListener {
    /**
     * Intent keys that start writes and that initViews and loadInBackground read back.
     */
    private static final String EXTRA_MODE = "collage_mode";
    private static final String EXTRA_PATHS = "collage_paths";
    /**
     * The four modes set the limits used below: collage and stitch need at least 2 pictures,
     * template and freestyle need at least 1, stitch allows up to 18 and the others up to 9.
     */
    private static final int MODE_COLLAGE = 0;
    private static final int MODE_STITCH = 1;
    private static final int MODE_TEMPLATE = 2;
    private static final int MODE_FREESTYLE = 3;
    /**
     * Request code for the editor, checked in onActivityResult.
     */
    private static final int REQUEST_EDITOR = 2;

    /**
     * Launch settings handed on to the template or freestyle editor; kept for the one screen that
     * is being opened.
     */
    private static PosterParams pendingParams;

    /**
     * Read once in initViews. It decides the title, the limits, whether a picture may repeat, and
     * which editor Start opens.
     */
    private int mode;
    /**
     * The grid adapter and the strip adapter are built on this same selector, so they both reflect
     * one list of chosen pictures.
     */
    private ImageSelector selector;
    private RecyclerView groupList;
    private RecyclerView imageGrid;
    private CollageSelectAdapter groupAdapter;
    private CollageSelectAdapter2 imageAdapter;
    private CollageTemplateAdapter selectedAdapter;
    private TextView countView;
    /**
     * The album whose pictures the grid shows. It is null while the album list is showing, and it
     * is passed on to the preview.
     */
    private GroupEntity openGroup;

    /**
     * Saves the editor's result into the gallery: the new file is indexed and the screens reload.
     */
    public static class CollageListener implements PhotoSaveListener {
        @Override
        public void onPhotoSaved(Activity activity, String path) {
            // The scan callback does not run on the main thread, so the DataChangeEvent is posted
            // from runOnUiThread.
            MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{path}, null,
                    (scannedPath, uri) -> activity.runOnUiThread(
                            () -> MainThreadEventBus.getInstance().post(new DataChangeEvent())));
        }
    }

    public static void openCollage(Activity activity, ArrayList<String> paths) {
        start(activity, MODE_COLLAGE, null, paths);
    }

    public static void openTemplate(Activity activity, PosterParams params, ArrayList<String> paths) {
        start(activity, MODE_TEMPLATE, params, paths);
    }

    public static void openFreestyle(Activity activity, PosterParams params, ArrayList<String> paths) {
        start(activity, MODE_FREESTYLE, params, paths);
    }

    /**
     * Collage of the pictures already chosen elsewhere (at most 9); they start selected.
     */
    public static void startCollage(Activity activity, List<ImageEntity> images) {
        start(activity, MODE_COLLAGE, null, pathsOf(images));
    }

    /**
     * Stitch (a long collage) of the pictures already chosen elsewhere (at most 18).
     */
    public static void startStitch(Activity activity, List<ImageEntity> images) {
        start(activity, MODE_STITCH, null, pathsOf(images));
    }

    /**
     * Keeps the order and any duplicates. A picture placed twice in template mode therefore gives
     * its path twice.
     */
    private static ArrayList<String> pathsOf(List<ImageEntity> images) {
        ArrayList<String> paths = new ArrayList<>();
        for (ImageEntity image : images) {
            paths.add(image.getPath());
        }
        return paths;
    }

    private static void start(Activity activity, int mode, PosterParams params, ArrayList<String> paths) {
        // Kept in a static field, not in the intent. Every start overwrites it, and the collage
        // and stitch entry points set it to null.
        pendingParams = params;
        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        // A null list becomes an empty one, so loadInBackground always finds the extra.
        intent.putStringArrayListExtra(EXTRA_PATHS, paths == null ? new ArrayList<>() : paths);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collage_select;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        // A missing mode falls back to collage.
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_COLLAGE);
        if (toolbar != null) {
            // The screen's title, which the action bar shows in place of the app's name.
            setTitle(mode == MODE_TEMPLATE ? R.string.collage_title_template
                    : mode == MODE_FREESTYLE ? R.string.collage_title_freestyle
                    : mode == MODE_STITCH ? R.string.collage_title_stitch : R.string.collage_title_collage);
        }
        // Built only after mode is read, because getMaxCount depends on mode (18 for stitch, 9
        // otherwise).
        selector = new ImageSelector(getMaxCount());
        selector.setListener(items -> onSelectionChanged());

        groupList = rootView.findViewById(R.id.collage_group_list);
        groupList.setLayoutManager(new LinearLayoutManager(this));
        groupAdapter = new CollageSelectAdapter(this);
        groupList.setAdapter(groupAdapter);

        imageGrid = rootView.findViewById(R.id.collage_image_grid);
        // The album grid is four columns wide.
        imageGrid.setLayoutManager(new GridLayoutManager(this, 4));
        imageAdapter = new CollageSelectAdapter2(this, selector);
        imageGrid.setAdapter(imageAdapter);

        RecyclerView selectedList = rootView.findViewById(R.id.collage_selected_list);
        selectedList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedAdapter = new CollageTemplateAdapter(this, selector);
        selectedList.setAdapter(selectedAdapter);

        countView = rootView.findViewById(R.id.collage_selected_count);
        rootView.findViewById(R.id.collage_start).setOnClickListener(this);
        // Shows the count as zero of the maximum before anything has loaded. onSelectionChanged
        // null-checks its views, which lets the selector listener fire safely before they all
        // exist.
        onSelectionChanged();
        // The albums, and the pictures handed in as already chosen.
        startLoad();
    }

    /**
     * Template and freestyle may place one picture several times.
     */
    public boolean allowsRepeats() {
        return mode == MODE_TEMPLATE || mode == MODE_FREESTYLE;
    }

    private int getMaxCount() {
        // For example, stitch allows 18 pictures, while collage, template and freestyle allow 9.
        return mode == MODE_STITCH ? 18 : 9;
    }

    private int getMinCount() {
        // For example, Start in collage mode with a single picture chosen shows the too-few
        // message for 2, while template mode accepts one picture.
        return mode == MODE_COLLAGE || mode == MODE_STITCH ? 2 : 1;
    }

    @Override
    protected Object loadInBackground(Object args) {
        // A GroupEntity argument means one album's pictures. Any other argument means the initial
        // load.
        if (args instanceof GroupEntity) {
            List<ImageEntity> images = new ArrayList<>();
            for (ImageEntity image : DataManager.getInstance().getGroupImages((GroupEntity) args)) {
                // Videos in the album are left out of the grid.
                if (image.isImage()) {
                    images.add(image);
                }
            }
            return images;
        }
        List<ImageEntity> chosen = new ArrayList<>();
        ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        if (paths != null) {
            for (String path : paths) {
                // Paths that DataManager cannot match to an image are dropped without notice.
                ImageEntity image = DataManager.getInstance().findImageByPath(path);
                if (image != null) {
                    chosen.add(image);
                }
            }
        }
        // Packs the album list and the chosen pictures in the order that onDataLoaded unpacks
        // them: index 0 holds the albums and index 1 the chosen pictures.
        return new Object[]{DataManager.getInstance().getAlbumList(true), chosen};
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object args, Object result) {
        if (args instanceof GroupEntity) {
            imageAdapter.setItems((List<ImageEntity>) result);
            return;
        }
        Object[] loaded = (Object[]) result;
        groupAdapter.setGroups((List<GroupEntity>) loaded[0]);
        List<ImageEntity> chosen = (List<ImageEntity>) loaded[1];
        // The pre-chosen pictures go through selector.add, which enforces the limit. Unlike in
        // onImageClick, its result is not checked here.
        for (ImageEntity image : chosen) {
            selector.add(image);
        }
        onSelectionChanged();
    }

    /**
     * An album of the list was tapped: its pictures replace the list.
     */
    public void onGroupSelected(GroupEntity group) {
        openGroup = group;
        if (toolbar != null) {
            toolbar.setSubtitle(group.getBucketName());
        }
        // The previous album's pictures are cleared at once, so they do not show while the new
        // album loads.
        imageAdapter.setItems(new ArrayList<>());
        groupList.setVisibility(View.GONE);
        imageGrid.setVisibility(View.VISIBLE);
        // Loads through the shared thread pool, and onDataLoaded fills the grid when the load
        // finishes.
        loadDataAsync(android.os.AsyncTask.THREAD_POOL_EXECUTOR, group);
    }

    /**
     * A picture of the grid was tapped: it is chosen (once more where repeats are allowed), or
     * no longer chosen.
     */
    public void onImageClick(ImageEntity image) {
        List<ImageEntity> items = selector.getItems();
        // Without repeats (collage, stitch), tapping a chosen picture removes it from the list
        // that getItems returns. With repeats (template, freestyle), each tap tries to add the
        // picture again, and a false return from add is taken as the limit being reached. For
        // example, the tenth tap in template mode shows the too-many message for 9.
        if (!allowsRepeats() && items.contains(image)) {
            items.remove(image);
            onSelectionChanged();
        } else if (!selector.add(image)) {
            ToastUtils.show(this, getString(R.string.collage_too_many, getMaxCount()));
        }
    }

    public void openCollagePreview(List items, int position) {
        // The preview opens within the album currently shown in the grid.
        openPreview(items, position, openGroup);
    }

    /**
     * The chosen pictures changed: the count, the strip and the grid's badges follow.
     */
    private void onSelectionChanged() {
        if (countView != null) {
            // The count is shown against the maximum, for example 3 of 9.
            countView.setText(getString(R.string.collage_selected, selector.getItems().size(), getMaxCount()));
        }
        if (selectedAdapter != null) {
            selectedAdapter.notifyDataSetChanged();
        }
        if (imageAdapter != null) {
            // Refreshes the grid's badges, which show how often each picture is chosen.
            imageAdapter.refreshChecks();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the Start button is handled here.
        if (v.getId() != R.id.collage_start) {
            return;
        }
        List<ImageEntity> items = selector.getItems();
        // Below the minimum, the plural message names that minimum and nothing is opened.
        if (items.size() < getMinCount()) {
            ToastUtils.show(this, getResources().getQuantityString(R.plurals.collage_too_few, getMinCount(), getMinCount()));
            return;
        }
        // Template and freestyle reuse the PosterParams handed to start, while collage and stitch
        // get a new one. An output folder and a save listener are filled in only when the params
        // lack them.
        PosterParams params = pendingParams != null ? pendingParams : new PosterParams();
        params.setPicturePaths(pathsOf(items));
        if (params.getOutputDir() == null) {
            params.setOutputDir(AlbumHelper.collagesPath);
        }
        if (params.getPhotoSaveListener() == null) {
            params.setPhotoSaveListener(new CollageListener());
        }
        // Both collage and stitch open CollageActivity.
        if (mode == MODE_TEMPLATE) {
            TemplateActivity.open(this, params, REQUEST_EDITOR);
        } else if (mode == MODE_FREESTYLE) {
            FreestyleActivity.open(this, params, REQUEST_EDITOR);
        } else {
            CollageActivity.open(this, params, REQUEST_EDITOR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor saved its picture: the choice is done.
        if (requestCode == REQUEST_EDITOR && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps out one level at a time: first the open preview, then the album grid back to
        // the album list, and only then the screen itself.
        if (previewLayout != null && previewLayout.onBackKey()) {
            return;
        }
        if (imageGrid.getVisibility() == View.VISIBLE) {
            // Back from an album's pictures to the album list.
            openGroup = null;
            if (toolbar != null) {
                toolbar.setSubtitle(null);
            }
            imageGrid.setVisibility(View.GONE);
            groupList.setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cleared only when the screen is really finishing, so a screen that is recreated keeps
        // the params for its Start button.
        if (isFinishing()) {
            pendingParams = null;
        }
        super.onDestroy();
    }
}
