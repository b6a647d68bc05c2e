/*
 * Full-screen dialog that lists share-target apps in a grid and sends the chosen images or videos
 * to the tapped app. newInstance stores the images, apps and dark flag in an activity-scoped
 * ShareViewModel, and onCreateView reads them back, so the fragment carries no arguments. Tapping
 * an app builds content URIs on a background thread, then starts that app's activity with
 * ACTION_SEND or ACTION_SEND_MULTIPLE on the UI thread. A sharing flag in the view model is raised
 * before launch; onResume checks it and closes this dialog and the parent ShareDialog.
 * updateLayout sizes the panel and grid span for the orientation.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import executor.AppExecutors;
import app.gallery.ImageUriHelper;
import app.gallery.db.DataManager;
import permission.StoragePermission;
import util.DensityUtil;
import util.ScreenUtils;
import util.ToastUtils;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.gallery.base.ActivityResultHelper;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.AppInfo;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.module.theme.view.ColorTextView;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import ui.theme.ThemeManager;

public class ShareDialog2 extends BaseDialogFragment<BaseActivity> {

    /**
     * Filled in onCreateView; images and apps are the same list objects the view model holds.
     */
    private List<AppInfo> apps;
    private List<ImageEntity> images;
    private RecyclerView recyclerView;
    /**
     * When true, the dialog uses fixed dark colours and turns off theme tinting regardless of the
     * current theme.
     */
    private boolean dark;
    private GridLayoutManager layoutManager;
    /**
     * The share_panel view, whose width updateLayout sets.
     */
    private View sheet;

    /**
     * Uses the activity's ViewModelStore, so it returns the same ShareViewModel instance that
     * newInstance filled.
     */
    private ShareViewModel obtainViewModel() {
        ViewModelProvider.AndroidViewModelFactory factory =
                ViewModelProvider.AndroidViewModelFactory.getInstance(((BaseActivity) activity).getApplication());
        return new ViewModelProvider(((BaseActivity) activity).getViewModelStore(), factory)
                .get(ShareViewModel.class);
    }

    /**
     * Carries the share inputs from newInstance to the fragment. It also holds the sharing flag
     * that tells onResume a share was launched.
     */
    public static class ShareViewModel extends ViewModel {
        private List<AppInfo> apps;
        private List<ImageEntity> images;
        private boolean dark;
        private boolean sharing;

        public List<AppInfo> getApps() {
            return apps;
        }

        public List<ImageEntity> getImages() {
            return images;
        }

        public boolean isDark() {
            return dark;
        }

        public boolean isSharing() {
            return sharing;
        }

        public void setApps(List<AppInfo> apps) {
            this.apps = apps;
        }

        public void setImages(List<ImageEntity> images) {
            this.images = images;
        }

        public void setDark(boolean dark) {
            this.dark = dark;
        }

        public void setSharing(boolean sharing) {
            this.sharing = sharing;
        }
    }

    /**
     * Writes every input into the shared view model and resets sharing before returning a bare
     * fragment. Each call overwrites the state left by any earlier dialog in the same activity.
     */
    public static ShareDialog2 newInstance(
            BaseActivity activity,
            List<ImageEntity> images,
            List<AppInfo> apps,
            boolean dark) {
        ViewModelProvider.AndroidViewModelFactory factory =
                ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ShareViewModel viewModel =
                new ViewModelProvider(activity.getViewModelStore(), factory)
                        .get(ShareViewModel.class);
        viewModel.setApps(apps);
        viewModel.setImages(images);
        viewModel.setDark(dark);
        viewModel.setSharing(false);
        return new ShareDialog2();
    }

    @Override
    protected final int getDialogWidth(Configuration configuration) {
            return LinearLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected final int getDialogHeight(Configuration configuration) {
        return LinearLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    public boolean isLightNavigation() {
        // Light navigation only when the theme is light and dark mode is off. For example, a light
        // theme with dark true gives false.
        return ThemeManager.getInstance().getCurrentTheme().isLight() && !dark;
    }

    @Override
    public boolean isCustomWindowStyle() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void applyWindowParams(WindowManager.LayoutParams params) {
        // On API 28 and above the window may extend into the display cutout along the short edges.
        // The field is set before the base class receives the params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.applyWindowParams(params);
    }

    @Override
    protected void configureWindow(Dialog dialog, Window window) {
        super.configureWindow(dialog, window);
        // Hides the status bar and drops the dim layer; the window background comes from
        // getWindowBackground instead.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected Drawable getWindowBackground() {
        return new ColorDrawable(getBackgroundColor());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the panel width and column count, so the layout is recomputed.
        updateLayout();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // After a state restore, looks up the fragment registered under this class's name and
        // dismisses it if it is still added.
        if (savedInstanceState != null) {
            ShareDialog2 fragment = (ShareDialog2) ((BaseActivity) activity)
                    .getSupportFragmentManager().findFragmentByTag(ShareDialog2.class.getName());
            if (fragment != null && fragment.isAdded()) {
                fragment.dismissAllowingStateLoss();
            }
        }
        ShareViewModel viewModel = obtainViewModel();
        images = viewModel.getImages();
        apps = viewModel.getApps();
        dark = viewModel.isDark();
        View view = LayoutInflater.from(activity).inflate(
                R.layout.dialog_share_app, null);
        // In dark mode the root is painted black_fa and the panel always takes the dark
        // background.
        if (dark) {
            view.findViewById(R.id.share_root).setBackgroundResource(R.color.black_fa);
        }
        sheet = view.findViewById(R.id.share_panel);
        // Outside dark mode the panel follows the theme: a light theme gives share_panel_bg_light,
        // any other gives share_panel_bg_dark.
        int drawableId = R.drawable.share_panel_bg_light;
        if (!ThemeManager.getInstance().getCurrentTheme().isLight()) {
            drawableId = R.drawable.share_panel_bg_dark;
        }
        sheet.setBackgroundResource(dark ? R.drawable.share_panel_bg_dark : drawableId);
        ColorTextView title = view.findViewById(R.id.share_title);
        ColorImageView close = view.findViewById(R.id.share_close);
        recyclerView = view.findViewById(R.id.share_list);
        // Starts with 4 columns. This first manager is also needed because updateLayout only swaps
        // the manager when one already exists.
        layoutManager = new GridLayoutManager(activity, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, DensityUtil.dp2px(activity, 8.0f)));
        ImageAdapter adapter = new ImageAdapter();
        recyclerView.setAdapter(adapter);
        // The adapter starts with an empty list and receives the apps after the view is laid out.
        // apps may be null; getItemCount treats that as zero.
        recyclerView.post(() -> adapter.setItems(apps));
        // In dark mode the close icon and title are not recoloured by the theme.
        if (dark) {
            close.setThemeColorEnabled(false);
            title.setThemeColorEnabled(false);
        }
        // Tapping the area outside the panel closes the dialog.
        view.findViewById(R.id.share_outside).setOnClickListener(v -> dismiss());
        // Swallows clicks so that touches on the panel do not reach the outside area
        view.findViewById(R.id.share_panel).setOnClickListener(v -> {
        });
        close.setOnClickListener(v -> dismiss());
        // Must run after sheet, recyclerView and layoutManager are assigned. It dereferences sheet and
        // replaces the grid manager.
        updateLayout();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the check when the fragment is detached, since the view model lookup casts and
        // uses the activity.
        if (activity != null && isAdded()) {
            ShareViewModel viewModel = obtainViewModel();
            // Returning from the target app after a share: close this dialog and the parent share dialog
            if (viewModel.isSharing()) {
                // The flag is cleared first, because the view model is shared per activity and a
                // later resume must not close a newly shown dialog.
                viewModel.setSharing(false);
                dismissAllowingStateLoss();
                Fragment fragment = ((BaseActivity) activity).getSupportFragmentManager()
                        .findFragmentByTag(ShareDialog.class.getName());
                if (fragment instanceof ShareDialog) {
                    ((ShareDialog) fragment).dismissAllowingStateLoss();
                }
                // The pending activity result is dispatched only outside dark mode.
                if (!dark) {
                    ActivityResultHelper.dispatchActivityResult(
                            (BaseActivity) activity);
                }
            }
        }
    }

    /**
     * One grid cell. It shows an app's icon and label and, on tap, shares the current images to
     * that app.
     */
    private class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView thumbnail;
        private final ColorTextView title;
        /**
         * Set by bind, so a recycled holder switches to the new app when it is rebound.
         */
        private AppInfo item;

        ImageHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.share_app_icon);
            title = itemView.findViewById(R.id.share_app_name);
            if (dark) {
                title.setThemeColorEnabled(false);
            }
            itemView.setOnClickListener(this);
        }

        void bind(AppInfo entity) {
            thumbnail.setImageDrawable(entity.getIcon());
            title.setText(entity.getLabel());
            item = entity;
        }

        @Override
        public void onClick(View v) {
            // An empty selection, or one over 150 items, is rejected with a toast before any work
            // starts: 150 items pass, 151 do not.
            if (images.isEmpty()) {
                ToastUtils.show(activity, R.string.share_no_selection);
                return;
            }
            if (images.size() > 150) {
                ToastUtils.show(activity, R.string.share_too_many);
                return;
            }
            try {
                // Takes a snapshot so the background task reads a fixed list. The task records the
                // app as a recent share target, converts the items to URIs, and hands them to
                // shareItems on the UI thread. Exceptions while submitting the task are ignored.
                List<ImageEntity> copy = new ArrayList<>(images);
                AppExecutors.background().execute(() -> {
                    DataManager.getInstance().addRecentShareApp(item);
                    ArrayList<Uri> uris = ImageUriHelper.getUris(outerDialog().activity, copy);
                    ((BaseActivity) outerDialog().activity).runOnUiThread(() -> shareItems(uris));
                });
            } catch (Exception ignored) {}
        }

        private void shareItems(ArrayList<Uri> uris) {
            Intent intent = new Intent();
            // Targets the exact activity of the tapped app by package and class name.
            intent.setComponent(new ComponentName(item.getPackageName(), item.getClassName()));
            if (images.size() == 1) {
                intent.setAction(Intent.ACTION_SEND);
                putStreamExtras(intent, uris);
                if (images.get(0).isImage()) {
                    intent.setType("image/*");
                } else {
                    intent.setType("video/*");
                }
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                putStreamExtras(intent, uris);
                intent.setType("image/*");
            }
            // On API 24 and above the receiver is granted read and write access to the attached
            // URIs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // The flag is raised before launch so onResume can recognise the return from the
            // target app. It is lowered again if startActivity throws, for example when the target
            // activity cannot be found.
            ShareViewModel viewModel = obtainViewModel();
            viewModel.setSharing(true);
            try {
                ((BaseActivity) activity).startActivity(intent);
            } catch (Exception e) {
                viewModel.setSharing(false);
            }
        }

        /**
         * On API 30 and above without all-files access, URIs are rebuilt from each item's path
         * with getFileUri and the background-built list is not used; otherwise the passed uris are
         * used. A single item gets one Uri extra and several get an ArrayList. The single case
         * reads uris.get(0), so uris must not be empty there.
         */
        public void putStreamExtras(Intent intent, ArrayList<Uri> uris) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !StoragePermission.hasAllFilesAccess()) {
                if (images.size() == 1) {
                    intent.putExtra(
                            Intent.EXTRA_STREAM,
                            ImageUriHelper.getFileUri(activity, images.get(0).getPath())
                    );
                } else {
                    ArrayList<Uri> newUris = new ArrayList<>();
                    for (ImageEntity image : images) {
                        Uri uri = ImageUriHelper.getFileUri(activity, image.getPath());
                        newUris.add(uri);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, newUris);
                }
            } else {
                if (images.size() == 1) {
                    intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, uris);
                }
            }
        }

        /**
         * Lets the background task reach the enclosing dialog's activity.
         */
        private ShareDialog2 outerDialog() {
            return ShareDialog2.this;
        }
    }

    /**
     * A raw adapter, so onBindViewHolder casts each holder to ImageHolder. Every holder comes from
     * onCreateViewHolder, so the cast holds.
     */
    private class ImageAdapter extends RecyclerView.Adapter {

        private List<AppInfo> items = new ArrayList<>();

        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageHolder(getLayoutInflater().inflate(R.layout.item_share_app, parent, false));
        }

        public void bindItem(@NonNull ImageHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public void onBindViewHolder(
                @NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((ImageHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        /**
         * Stores the given list itself, not a copy, and rebinds every row. Null is accepted and
         * shows no rows.
         */
        public void setItems(List<AppInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * The share_panel's layout params are cast to LinearLayout.LayoutParams, so its parent has to
     * be a LinearLayout.
     */
    public void updateLayout() {
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) sheet.getLayoutParams();
        // Portrait gives full width and 4 columns. Landscape gives 5/6 of the screen width, with
        // columns equal to that width divided by 100dp in pixels, rounded down. For example, 2400
        // px at density 3 gives 2000 px / 300 px = 6 columns.
        int span = 4;
        if (ScreenUtils.isLandscape(activity)) {
            params.width = ScreenUtils.getScreenWidth(activity) * 5 / 6;
            span = (ScreenUtils.getScreenWidth(activity) * 5 / 6) / DensityUtil.dp2px(activity, 100.0f);
        } else {
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        // A new GridLayoutManager is swapped in only after onCreateView has created both views, so
        // an earlier call only sets the width.
        if (layoutManager != null && recyclerView != null) {
            layoutManager = new GridLayoutManager(activity, span);
            recyclerView.setLayoutManager(layoutManager);
        }
    }
}
