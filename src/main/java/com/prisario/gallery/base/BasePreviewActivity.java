/*
 * Hosts a full-screen PreviewLayout above each screen's own page. createContentView stacks the
 * inflated page and, when isPreviewEnabled, the preview in one FrameLayout. It also watches window
 * insets and passes the bottom inset to the registered InsetListeners and to the static
 * sWindowInset. The open methods hand lists to the preview, and lifecycle calls pass on brightness
 * and activity-result codes. On save, a visible preview's list goes into DataCache under a
 * per-class key, with album and position in the Bundle; initViews reopens it from there, and
 * finish drops the cache entry.
 */
package com.prisario.gallery.base;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import action.DialogAction;

import app.dialog.DialogHelper;

import app.album.ImageSelection;

import callback.InsetListener;
import callback.ScrollCallback;

import com.prisario.file.dialog.DialogProgress;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;

import util.ClassUtil;
import util.DataCache;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePreviewActivity extends BaseImageActivity {
    /**
     * Static, so it holds the bottom inset last seen by any instance and can be read without one.
     */
    protected static int sWindowInset;
    protected int leftInset;
    protected int rightInset;
    protected int bottomInset;
    public PreviewLayout previewLayout;
    /**
     * Raw list of InsetListener; the insets lambda casts it when notifying.
     */
    public List previewListeners = new ArrayList();
    /**
     * Static flag shared by every screen, changed only through setInPreview.
     */
    private static boolean sInPreview = false;
    private ImageEntity previewEntity;
    /**
     * True unless the preview turns it off through setAutoFinish.
     */
    private boolean autoFinish = true;

    public static int getWindowInset() {
        return sWindowInset;
    }

    public static boolean isInPreview() {
        return sInPreview;
    }

    public static void setInPreview(boolean value) {
        sInPreview = value;
    }

    public void registerPreviewListener(InsetListener listener) {
        // Removing before adding keeps each listener in the list once; it gets the current bottom
        // inset at once rather than waiting for the next insets pass.
        if (previewListeners != null) {
            previewListeners.remove(listener);
            previewListeners.add(listener);
            listener.onBottomInsetChanged(bottomInset);
        }
    }

    public void unregisterPreviewListener(InsetListener listener) {
        if (previewListeners != null) {
            previewListeners.remove(listener);
        }
    }

    public void updatePreviewItem(ScrollCallback item) {
        if (previewLayout != null) {
            previewLayout.addListener(item);
        }
    }

    public void removePreviewItem(ScrollCallback item) {
        if (previewLayout != null) {
            previewLayout.removeListener(item);
        }
    }

    protected void onPreviewFrameReady(FrameLayout container) {
    }

    @Override
    protected View createContentView() {
        FrameLayout frameLayout = new FrameLayout(this);
        // Inflated with no parent, so FrameLayout's default match-parent params apply; this page
        // is child 0, which getPreviewAnchor relies on.
        frameLayout.addView(getLayoutInflater().inflate(getLayoutId(), null));
        if (isPreviewEnabled()) {
            previewLayout = new PreviewLayout(this);
            // Added second, so the preview draws above the page.
            frameLayout.addView(previewLayout);
        }
        ViewCompat.setOnApplyWindowInsetsListener(frameLayout, (view, insets) -> {
            int l = insets.getSystemWindowInsetLeft();
            int r = insets.getSystemWindowInsetRight();
            int b = insets.getSystemWindowInsetBottom();
            // Changes to the top inset alone are ignored; any change in left, right or bottom
            // triggers an update.
            boolean shouldUpdate = bottomInset != b || leftInset != l || rightInset != r;
            if (shouldUpdate) {
                // When a side inset equals the typed inset on that side, only that side is kept
                Insets horizontal = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

                // Example: landscape with the navigation bar on the left gives system left 48,
                // navigation left 48 and right 0, so left becomes 48 and right 0; with the bar at
                // the bottom, both typed sides are 0 and the raw values are kept.
                if (horizontal.left > 0 && horizontal.left == l) {
                    leftInset = l;
                    rightInset = 0;
                } else if (horizontal.right > 0 && horizontal.right == r) {
                    rightInset = r;
                    leftInset = 0;
                } else {
                    leftInset = l;
                    rightInset = r;
                }
                bottomInset = b;
                // Overwritten by whichever instance received insets last.
                sWindowInset = bottomInset;
                if (!previewListeners.isEmpty()) {
                    for (InsetListener listener : (List<InsetListener>) previewListeners) {
                        listener.onBottomInsetChanged(bottomInset);
                    }
                }
            }
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        // Runs before the frame becomes the content view; BasePrivacyActivity overrides it with an
        // empty body.
        onPreviewFrameReady(frameLayout);
        return frameLayout;
    }

    public boolean isPreviewEnabled() {
        return true;
    }

    @Override
    public void finish() {
        // Drops the cached preview list so it does not outlive the screen.
        DataCache.remove(getSavedStateKey());
        super.finish();
    }

    public void openPreview(List entities, int index, GroupEntity album) {
        // The open methods do nothing when the preview is disabled or was never created.
        if (isPreviewEnabled() && previewLayout != null) {
            previewLayout.showInGroup(this, entities, index, album);
        }
    }

    public void openPreviewAtWithGroup(List entities, int index, ImageSelection selection, GroupEntity album) {
        if (isPreviewEnabled() && previewLayout != null) {
            previewLayout.showForSelection(this, entities, index, selection, album);
        }
    }

    public void openPreviewList(List entities, GroupEntity album) {
        if (isPreviewEnabled() && previewLayout != null) {
            previewLayout.showFromAlbum(this, entities, album);
        }
    }

    public void openPreviewAt(List entities, int index, ImageSelection selection) {
        openPreviewAtWithGroup(entities, index, selection, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (previewLayout != null) {
            // The preview receives only the request code.
            previewLayout.onActivityResultCode(requestCode);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isPreviewEnabled() && previewLayout != null) {
            // Brightness is reset while paused and restored in onResume.
            previewLayout.resetBrightness();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPreviewEnabled() && previewLayout != null) {
            previewLayout.restoreBrightness();
        }
    }

    public String getSavedStateKey() {
        // Class name plus a fixed suffix, so each screen class has its own cache slot, shared by
        // its instances.
        return this.getClass().getName() + "out_state_preview_images";
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        if (isPreviewEnabled()) {
            if (savedInstanceState != null) {
                try {
                    // Relies on createContentView having created previewLayout whenever
                    // isPreviewEnabled is true. A missing or empty list, or any exception while
                    // reading or reopening, leaves the preview hidden.
                    List entities = (List) DataCache.get(getSavedStateKey(), true);
                    if (entities != null && !entities.isEmpty()) {
                        GroupEntity album = savedInstanceState.getParcelable("out_state_preview_album");
                        int position = savedInstanceState.getInt("out_state_preview_position");
                        previewLayout.showInGroup(this, entities, position, album);
                    } else {
                        previewLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    previewLayout.setVisibility(View.GONE);
                }
            } else {
                previewLayout.setVisibility(View.GONE);
            }
            // ADJUST_NOTHING keeps the window from resizing when the keyboard opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a visible preview is saved: the list goes to DataCache, while album and position go
        // to the Bundle that initViews reads.
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            DataCache.put(getSavedStateKey(), previewLayout.getEntities());
            outState.putParcelable("out_state_preview_album", previewLayout.getGroup());
            outState.putInt("out_state_preview_position", previewLayout.getPosition());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            ComponentName component = intent.getComponent();
            // Starting DialogProgress while the preview is showing hides the preview bars for a
            // while first.
            if (component != null && ClassUtil.matches(component.getClassName(), DialogProgress.class)) {
                previewLayout.hideBarsTemporarily();
            }
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Called by PreviewLayout as it shows: from then on it hears the bottom inset.
     */
    public void attachPreview(PreviewLayout preview) {
        registerPreviewListener(preview);
    }

    public void detachPreview(PreviewLayout preview) {
        unregisterPreviewListener(preview);
    }

    /**
     * The entity the open preview shows; PreviewLayout reports each page it lands on.
     */
    public void setPreviewEntity(ImageEntity entity) {
        previewEntity = entity;
    }

    public ImageEntity getPreviewEntity() {
        return previewEntity;
    }

    /**
     * Position of the shown entity in the preview's list, or -1 when it has left the list or the
     * screen is closing; the closing animation runs only for a position of 0 or more.
     */
    public int getTransitionPosition() {
        if (previewEntity == null || previewLayout == null || isFinishing()) {
            return -1;
        }
        // Matched with equals; for example, an entity at index 3 gives 3, and one removed from the
        // list gives -1.
        return previewLayout.getEntities().indexOf(previewEntity);
    }

    /**
     * Whether the screen may close on its own after an outside app returns; the preview turns it
     * off while its only picture is being shared.
     */
    public void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    public boolean isAutoFinish() {
        return autoFinish;
    }

    /**
     * Opens the share sheet for the previewed items, in the dark style of the preview. The sheet
     * covers the screen, so the dialog actions that place dialogs between the preview bars are not
     * needed.
     */
    public void showShareOptions(List<ImageEntity> list, DialogAction... actions) {
        if (list != null && !list.isEmpty()) {
            // Nothing opens for a null or empty list; the first item goes in as the fourth
            // argument.
            DialogHelper.showPhotoListDialog(this, list, null, list.get(0));
        }
    }

    /**
     * The page that lies under the preview (the first child of the frame that createContentView
     * builds), or null without a preview.
     */
    public View getPreviewAnchor() {
        if (previewLayout != null && previewLayout.getParent() instanceof ViewGroup) {
            return ((ViewGroup) previewLayout.getParent()).getChildAt(0);
        }
        return null;
    }

    /**
     * Rebinds the lists of the page under the preview, so that what was changed in the preview
     * (favourite, rotation, name) shows there.
     */
    public void refreshContent() {
        refreshLists(getPreviewAnchor());
    }

    private static void refreshLists(View view) {
        // Depth-first walk: each RecyclerView found gets notifyDataSetChanged and is not walked
        // into; other groups are searched child by child.
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                refreshLists(group.getChildAt(i));
            }
        }
    }
}
