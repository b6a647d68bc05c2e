/*
 * Shows one private album, as a flat grid or as a grid grouped by date, and acts on the pictures
 * selected in it. The page object reports counts and select mode back through setImageCounts,
 * updateState, updateSelectCount and updateSelectMode; these set the toolbar subtitle and the
 * menu. The bottom bar's unhide, move and delete buttons work on the page's selection and reload
 * the page when an operation succeeds. Bus events reload the page after a sort or album change,
 * and lock, unlock or close the screen.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.gallery.R;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ButtonDialog;
import app.dialog.SortOptionsDialog;
import app.gallery.ImageOperations;
import app.gallery.page.AbstractAlbumFragment;
import app.gallery.page.AlbumGridFragment;
import app.gallery.page.AlbumGridPage;
import app.model.AlbumChangeEvent;
import app.model.EmptyHolderFirst;
import app.model.LockPrivateEvent;
import app.model.CancelLockEvent;
import app.model.UnlockPrivateEvent;
import bus.OnEvent;
import util.ToastUtils;

/**
 * One album of the private space: its pictures as a flat grid (AlbumGridFragment) or grouped by
 * date (AlbumGridPage). A selection can be unhidden (the files go back where they came from),
 * moved to another private album or deleted. Like every private screen it locks again on return.
 */
public class AlbumPrivacyActivity extends BasePrivacyActivity implements View.OnClickListener {
    private static final String EXTRA_GROUP = "group_entity";
    private static final String EXTRA_BY_DATE = "by_date";

    /**
     * Read from the intent; a screen without it ends in parseIntent before any view is made.
     */
    private GroupEntity group;
    private AbstractAlbumFragment page;
    private ViewGroup pageContainer;
    private View bottomBar;
    /**
     * True shows the date-grouped page; kept across recreation through the saved state.
     */
    private boolean byDate;
    private boolean selectMode;
    /**
     * Number of pictures in the album, used for the subtitle, for showing "select", and by "select
     * all".
     */
    private int itemCount;

    public static void start(BaseActivity activity, GroupEntity group) {
        Intent intent = new Intent(activity, AlbumPrivacyActivity.class);
        intent.putExtra(EXTRA_GROUP, group);
        activity.startActivity(intent);
    }

    public static void open(BaseActivity activity, GroupEntity group) {
        start(activity, group);
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        group = getIntent().getParcelableExtra(EXTRA_GROUP);
        if (group == null) {
            finish();
            return true;
        }
        // A freshly opened album always starts with the flat grid; only a recreated screen
        // restores the date view.
        byDate = savedInstanceState != null && savedInstanceState.getBoolean(EXTRA_BY_DATE);
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_privacy;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        // The page objects are put into this container by showPage.
        pageContainer = rootView.findViewById(R.id.content_layout);
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        rootView.findViewById(R.id.album_privacy_unhide).setOnClickListener(this);
        rootView.findViewById(R.id.album_privacy_move).setOnClickListener(this);
        rootView.findViewById(R.id.album_privacy_delete).setOnClickListener(this);
        if (toolbar != null) {
            // The screen's title, which the action bar shows (a title set on the bar alone is
            // replaced by the screen's label once the screen is created).
            setTitle(group.getBucketName());
        }
        showPage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_BY_DATE, byDate);
    }

    /**
     * Puts the flat or the date-grouped page in the content area and loads it.
     */
    private void showPage() {
        // The old page is detached before its replacement is attached, so only one page is in the
        // container.
        if (page != null) {
            page.detach();
        }
        page = byDate ? new AlbumGridPage(this, group) : new AlbumGridFragment(this, group);
        // Attaching loads the page.
        page.attach(pageContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item's id is its title's string id, which is how onPrepareOptionsMenu and
        // onOptionsItemSelected find it.
        menu.add(0, R.string.album_privacy_select_all, 0, R.string.album_privacy_select_all);
        menu.add(0, R.string.album_privacy_select, 0, R.string.album_privacy_select);
        menu.add(0, R.string.album_privacy_sort, 0, R.string.album_privacy_sort);
        menu.add(0, R.string.album_privacy_by_date, 0, R.string.album_privacy_by_date).setCheckable(true);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.string.album_privacy_select_all).setVisible(selectMode);
        // "Select" shows only outside select mode and only when the album has pictures; "select
        // all" shows only inside select mode.
        menu.findItem(R.string.album_privacy_select).setVisible(!selectMode && itemCount > 0);
        menu.findItem(R.string.album_privacy_by_date).setChecked(byDate);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.string.album_privacy_select_all) {
            List selected = page.getSelectedImages();
            // Passes true when not every picture is selected and false once all are: with 3 of 5
            // selected it passes true, with 5 of 5 it passes false.
            page.setSelectMode(selected == null || selected.size() < itemCount);
            return true;
        } else if (id == R.string.album_privacy_select) {
            page.enterSelectMode();
            return true;
        } else if (id == R.string.album_privacy_sort) {
            new SortOptionsDialog(this, group, 1).show();
            return true;
        } else if (id == R.string.album_privacy_by_date) {
            byDate = !byDate;
            showPage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        final List<ImageEntity> items = selectedImages();
        if (items.isEmpty()) {
            ToastUtils.show(this, R.string.album_privacy_none_selected);
            return;
        }
        int id = v.getId();
        if (id == R.id.album_privacy_unhide) {
            // Unhiding is confirmed through a ButtonDialog first; the page refreshes and reloads
            // only when the operation reports success.
            new ButtonDialog(this, view -> ImageOperations.updateImagesMetadata(this, items, success -> {
                if (success) {
                    page.refreshContent();
                    page.reload();
                }
            })).show();
        } else if (id == R.id.album_privacy_move) {
            // Moving hands the selection to the album-choosing screen.
            MoveToPrivacyAlbumActivity.start(this, items);
        } else if (id == R.id.album_privacy_delete) {
            ImageOperations.deleteImages(this, items, success -> {
                if (success) {
                    page.refreshContent();
                    page.reload();
                }
            });
        }
    }

    private List<ImageEntity> selectedImages() {
        List<ImageEntity> items = new ArrayList<>();
        // Only ImageEntity items are copied; with no page or no selection the list is empty, and
        // onClick shows a toast instead of acting.
        List selected = page == null ? null : page.getSelectedImages();
        if (selected != null) {
            for (Object item : selected) {
                if (item instanceof ImageEntity) {
                    items.add((ImageEntity) item);
                }
            }
        }
        return items;
    }

    /**
     * The flat page's count of hidden and shown pictures.
     */
    public void setImageCounts(int hiddenCount, int visibleCount) {
        // The total is the sum: 4 hidden and 6 shown gives a count of 10, with 6 passed as the
        // second value.
        updateState(hiddenCount + visibleCount, visibleCount);
    }

    /**
     * The date-grouped page's count of pictures; unflagged ones are not counted apart.
     */
    public void updateState(int count, int unflaggedCount) {
        itemCount = count;
        // In select mode the subtitle shows the selected count, so a new total must not overwrite
        // it.
        if (toolbar != null && !selectMode) {
            toolbar.setSubtitle(getString(R.string.album_privacy_count, count));
        }
        // Rebuilds the menu so that the visibility of "select" follows the new count.
        invalidateOptionsMenu();
    }

    public void updateSelectCount(int count) {
        if (toolbar != null && selectMode) {
            toolbar.setSubtitle(getString(R.string.album_privacy_selected, count));
        }
    }

    public void updateSelectMode(boolean active) {
        // The bottom bar with the three operation buttons shows only in select mode.
        selectMode = active;
        bottomBar.setVisibility(active ? View.VISIBLE : View.GONE);
        if (toolbar != null) {
            // Entering select mode starts the subtitle at 0 selected; leaving it puts back the
            // album's count.
            toolbar.setSubtitle(active ? getString(R.string.album_privacy_selected, 0)
                    : getString(R.string.album_privacy_count, itemCount));
        }
        invalidateOptionsMenu();
    }

    @Override
    public View getContentView() {
        // The picture the preview closes onto, for its transition.
        return page == null ? null : page.getCurrentView();
    }

    @Override
    public void onImageSelected(ImageEntity imageEntity) {
        if (page != null) {
            // The value that scrollToEntity returns for the picture is stored in displayMode.
            displayMode = page.scrollToEntity(imageEntity);
        }
    }

    @Override
    public void onBackPressed() {
        // The preview gets back first, then the page; the screen ends only when neither takes it.
        if (previewLayout != null && previewLayout.onBackKey()) {
            return;
        }
        if (page != null && page.isCacheable()) {
            // The page left its select mode.
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The page is detached along with the screen.
        if (page != null) {
            page.detach();
        }
        super.onDestroy();
    }

    @Override
    protected boolean shouldRegisterBus() {
        // Registers the screen on the bus, so the @OnEvent methods below get their events.
        return true;
    }

    /**
     * The album's sort order changed (SortOptionsDialog).
     */
    @OnEvent
    public void onSortChange(EmptyHolderFirst event) {
        // page is set by initViews before any event can arrive.
        page.reload();
    }

    @OnEvent
    public void onAlbumChange(AlbumChangeEvent event) {
        page.reload();
    }

    @OnEvent
    public void onLockPrivate(LockPrivateEvent event) {
        // Locks the screen when the private space is locked elsewhere.
        lockIfNeeded();
    }

    @OnEvent
    public void onUnlockPrivate(UnlockPrivateEvent event) {
        // Unlocking the private space removes the lock view over this album.
        hidePrivacyView();
    }

    /** Backing out of the lock screen closes the album: it stays locked. */
    @OnEvent
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }
}
