/*
 * Shows a full-screen share panel with a horizontal strip of previews for every passed item and a
 * list of apps that can receive the current selection. Arguments travel through the
 * activity-scoped ShareViewModel: newInstance stores them, onCreateView reads them back, and a
 * null list or selection dismisses the dialog at once. onCreateView ends with updateLayoutParams
 * and initAppList, which query share targets on the IO executor and hand them to showShareApps on
 * the main thread, where the preview adapter is first created. Tapping a preview toggles its
 * selection; tapping an app resolves URIs in the background, launches that app, and onResume
 * closes the dialog when the user comes back.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.gallery.adapter.HeaderFooterAdapter;
import app.album.ImageSelection;
import executor.AppExecutors;
import app.gallery.ImageUriHelper;
import app.gallery.PrivacyState;
import app.gallery.StringUtils;
import app.gallery.db.DataManager;
import app.imageload.ImageLoader;
import selection.SelectableAdapter;
import util.DensityUtil;
import util.ScreenUtils;
import util.ToastUtils;
import ui.theme.Theme;
import ui.theme.ThemeManager;
import ui.ViewTint;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.ActivityResultHelper;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ShareApp;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.module.theme.view.ColorTextView;
import com.prisario.gallery.view.recyclerview.layoutmanager.ScrollToCenterLayoutManager;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.square.SquareFrameLayout;
import com.prisario.gallery.view.square.SquareRatios;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog extends BaseDialogFragment<BaseActivity> {
    private View headerView;
    private View bannerView;
    private RecyclerView previewList;
    private RecyclerView appList;
    private ShareAppAdapter appAdapter;
    private PreviewAdapter previewAdapter;
    private LottieAnimationView loadingAnimation;
    private LinearLayoutManager previewLayoutManager;
    private View footerView;
    /**
     * Copied from the ViewModel in onCreateView; when true it forces the dark panel background,
     * turns off auto tint on the count text and app labels, and skips the result dispatch in
     * onResume.
     */
    private boolean darkMode;
    private ColorTextView countText;
    private ImageSelection selection;
    private List imageList;
    /**
     * The close button only dismisses while this is true; it is cleared for 500 ms after the
     * "more" entry is tapped, so the close button ignores taps in that window.
     */
    private boolean canDismiss;
    /**
     * Cached size of the selection, refreshed in initAppList and onSelectionChanged; startShare,
     * putShareStream and updateCountText read it instead of the live selection to choose single
     * versus multiple handling.
     */
    private int selectedCount;
    /**
     * 0 when imageList holds exactly one item, otherwise 46dp; updateLayoutParams applies it to
     * both sides of previewList in either orientation.
     */
    private int horizontalPadding;

    /**
     * newInstance, onCreateView and obtainViewModel all fetch this from the activity's
     * ViewModelStore by class, so they share one instance and the dialog itself needs no
     * constructor arguments; only one set of arguments exists per activity at a time.
     */
    public static class ShareViewModel extends ViewModel {
        private List items;
        private ImageSelection selection;

        private boolean darkMode;


        /**
         * Set true just before the target app is launched, reset if the launch throws, and
         * consumed by onResume to close the dialog on return.
         */
        private boolean shareInProgress;

        public List getItems() {
            return items;
        }

        public ImageSelection getSelection() {
            return selection;
        }

        public boolean isDarkMode() {
            return darkMode;
        }

        public boolean isShareInProgress() {
            return shareInProgress;
        }

        public void setItems(List items) {
            this.items = items;
        }

        public void setSelection(ImageSelection selection) {
            this.selection = selection;
        }

        public void setDarkMode(boolean darkMode) {
            this.darkMode = darkMode;
        }

        public void setShareInProgress(boolean shareInProgress) {
            this.shareInProgress = shareInProgress;
        }
    }

    /**
     * The app list is re-queried only when the selection moves to or from exactly one item,
     * because loadShareApps builds a different intent for one item than for several; for example
     * going from 1 to 2 items reloads, while 2 to 3 does not.
     */
    private void onSelectionChanged() {
        boolean prevIsSingle = selectedCount == 1;
        boolean newIsSingle = selection.getSelectedItems().size() == 1;

        if (prevIsSingle != newIsSingle) {
            // selectedCount is updated before reloadShareApps() so the count text and later shares see the new
            // size.
            selectedCount = selection.getSelectedItems().size();
            reloadShareApps();
        }

        // Assigned again unconditionally so the count text is refreshed even when no reload
        // happened.
        selectedCount = selection.getSelectedItems().size();
        updateCountText();
    }

    // 静态方法：通过 ViewModel 传递参数并创建实例
    public static ShareDialog newInstance(
           BaseActivity activity,
            List items,
            ImageSelection selection,
            boolean darkMode
    ) {
        // shareInProgress is reset here so a flag left by an earlier share cannot make the new
        // dialog close on its first onResume.
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());

        ShareViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(ShareViewModel.class);
        viewModel.setItems(items);
        viewModel.setSelection(selection);
        viewModel.setDarkMode(darkMode);
        viewModel.setShareInProgress(false);
        return new ShareDialog();
    }


    private void showShareApps(List newShareApps) {
        // 更新分享应用列表数据
        if (newShareApps != null) {
            // A null list keeps whatever apps the adapter already shows.
            appAdapter.setApps(newShareApps);
        }

        // 初始化预览适配器（仅在首次调用时执行）
        if (previewAdapter == null) {
            // Created only on the first result, so later reloads after selection changes replace
            // the app list without resetting the preview strip or its scroll position.
            previewAdapter = new PreviewAdapter();
            previewList.setAdapter(previewAdapter);
            // 布局完成后将当前图片滚动到居中位置
            previewList.post(() -> {
                ImageEntity imageEntity = selection.getLastSelected();
                float originBaseRatio = computeItemRatio(imageEntity);
                // The offset centres the last selected item: with a 1080 px screen, a list 810 px
                // high and ratio 0.75, baseWidth is 607 and the item starts (1080 - 607) / 2 = 236
                // px from the left.
                int baseWidth = (int) (previewList.getHeight() * originBaseRatio);

                previewLayoutManager.scrollToPositionWithOffset(
                        imageList.indexOf(imageEntity),
                        (ScreenUtils.getScreenWidth(activity) - baseWidth) / 2
                );

                // 显示预览列表并停止加载动画
                previewList.setVisibility(View.VISIBLE);
                // The loading animation started in initAppList stops only here, so it runs until
                // the first app query finishes.
                loadingAnimation.pauseAnimation();
                loadingAnimation.setVisibility(View.GONE);
            });
        }
    }

    /**
     * Returns a width-to-height ratio clamped between a floor of 15% of screen width over list
     * height and 1. With a 1080 px screen and an 810 px list the floor is 0.2: a 4000x3000 image
     * gives 1.33, clamped to 1; a 1000x8000 image gives 0.125, raised to 0.2; missing dimensions
     * give 0.75 without the floor. If the list height is still 0, the float division makes the
     * floor infinite, so any entity with dimensions gets 1.
     */
    private float computeItemRatio(ImageEntity currentEntity) {
        float minimalDisplayRatio = 0.15F;

        int originWidth = ScreenUtils.getScreenWidth(activity);
        // 最小比例：屏幕宽度的 15% 相对于预览列表高度
        float originBaseRatio = originWidth * minimalDisplayRatio / previewList.getHeight();

        float elasticBase;
        if (currentEntity != null && currentEntity.getHeight() != 0 && currentEntity.getWidth() != 0) {
            elasticBase = Math.max(originBaseRatio, currentEntity.getWidth() / ((float) currentEntity.getHeight()));
        } else {
            elasticBase = 0.75F; // 无有效尺寸时使用默认比例
        }

        // 比例不超过 1
        return Math.min(elasticBase, 1.0F);
    }





    private List<ShareApp> loadShareApps() {
        List<ShareApp> shareApps = new ArrayList<>();

        Intent intent = new Intent();
        if(selection.getSelectedItems().size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            if (((ImageEntity) selection.getSelectedItems().get(0)).isImage()) {
                intent.setType("image/*");
            } else {
                intent.setType("video/*");
            }
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        List<ResolveInfo> resInfos = ((BaseActivity) activity).getPackageManager().queryIntentActivities(intent, 0);

        PackageManager pm = ((BaseActivity) activity).getPackageManager();
        for (ResolveInfo resInfo : resInfos) {
            ShareApp app = new ShareApp();
            app.setLabel(resInfo.loadLabel(pm).toString());
            app.setPackageName(resInfo.activityInfo.packageName);
            app.setClassName(resInfo.activityInfo.name);
            app.setIcon(resInfo.loadIcon(pm)); // 应用图标
            // Only exported activities are kept, because startShare launches the chosen one by
            // explicit component from this app.
            if (resInfo.activityInfo.exported) {
                shareApps.add(app);
            }
        }

        // Usage records are matched by package name, so every activity of one package gets the
        // same count and priority; if several records share a package the last one in the list
        // wins, and apps with no record keep the ShareApp defaults.
        List<ShareApp> dbShareApps = DataManager.getInstance().getShareAppRecords();
        for (ShareApp shareApp : shareApps) {
            for (ShareApp dbShareApp : dbShareApps) {
                if (shareApp.getPackageName().equals(dbShareApp.getPackageName())) {
                    shareApp.setCount(dbShareApp.getCount());
                    shareApp.setPriority(dbShareApp.getPriority());
                }
            }
        }

        // 排序
        Collections.sort(shareApps, (o1, o2) -> {
            if (o1.getCount() < o2.getCount())
                return 1;
            else if (o1.getCount() > o2.getCount())
                return -1;
            else return 0;
        });

        // Collections.sort is stable, so this second sort makes priority the main key (highest
        // first) and leaves the count order as the tie-breaker. For apps A (priority 1, count 2),
        // B (0, 9) and C (0, 5), the count sort gives B, C, A and this sort gives A, B, C.
        Collections.sort(shareApps, (o1, o2) -> {
           return Integer.compare(o2.getPriority(), o1.getPriority());
        });

        return shareApps;
    }




    @Override
    public boolean isLightNavigation() {
        // The navigation bar is drawn light only when the theme is light and the dialog is not
        // forced dark.
        return ThemeManager.getInstance().getTheme().isLightMode() && !darkMode;
    }

    @Override
    public boolean isCancelOnTouchOutside() {
        return true;
    }

    /**
     * Lists every item of imageList, not only the selected ones; each holder toggles its item's
     * selection on tap.
     */
    private class PreviewAdapter extends RecyclerView.Adapter<PreviewHolder> {
        @Override
        public int getItemCount() {
            return imageList == null ? 0 : imageList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull PreviewHolder holder, int position) {
            bindPreview(holder, position);
        }

        @NonNull
        @Override
        public PreviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PreviewHolder(getLayoutInflater().inflate(R.layout.dialog_share_item_preview, parent, false));
        }

        public void bindPreview(PreviewHolder holder, int position) {
            holder.bindEntity((ImageEntity) imageList.get(position));
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.frame.getLayoutParams();
            // Landscape cells are squares 40% of the screen height; portrait cells are 75% of the
            // screen width high and that height times computeItemRatio wide.
            if (ScreenUtils.isLandscape(activity)) {
                layoutParams.width = (int) (ScreenUtils.getScreenHeight(activity) * 0.4f);
                layoutParams.height = (int) (ScreenUtils.getScreenHeight(activity) * 0.4f);
            } else {
                // The inner cast truncates the height before it is scaled: a 1080 px wide screen
                // gives 810 px, and a ratio of 0.5 gives a width of 405 px.
                layoutParams.width = (int) ((int) (ScreenUtils.getScreenWidth(activity) * 0.75f) * computeItemRatio((ImageEntity) imageList.get(position)));
                layoutParams.height = (int) (ScreenUtils.getScreenWidth(activity) * 0.75f);
            }
        }

        /**
         * Called from onViewRecycled, so each holder's thumbnail load is cleared before the holder
         * is rebound to another item.
         */
        public void releasePreview(PreviewHolder holder) {
            ImageLoader.clearImage((BaseActivity) activity, holder.thumb);
        }

        @Override
        public void onViewRecycled(@NonNull PreviewHolder holder) {
            releasePreview(holder);
        }
    }

    private class PreviewHolder extends HeaderFooterAdapter.HeaderViewHolder implements View.OnClickListener {
        private final SquareFrameLayout frame;
        private final ImageView thumb;
        private final ImageView videoIcon;
        private ImageEntity entity;
        private final ColorImageView selectBox;
        /**
         * Only the first bind defers setting the frame ratio until after layout, when
         * computeItemRatio can read a measured list height.
         */
        private boolean firstBind = true;

        PreviewHolder(@NonNull View itemView) {
            super(itemView);
            frame = itemView.findViewById(R.id.item_frame);
            thumb = itemView.findViewById(R.id.item_image);
            selectBox = itemView.findViewById(R.id.item_check);
            selectBox.bindSelector(itemView.findViewById(R.id.item_mask));

            videoIcon = itemView.findViewById(R.id.item_preview_video);
            itemView.setOnClickListener(this);
            ViewTint.applyCorner(thumb, DensityUtil.dpToPx(activity, 6));
        }

        @Override
        public void onClick(View v) {
            // The new state is the inverse of the check box; it is passed to selectItemWithClear
            // and mirrored on the box before onSelectionChanged updates the count and possibly
            // reloads the apps.
            boolean isSelected = !selectBox.isSelected();
            selection.selectItemWithClear(entity, isSelected);
            selectBox.setSelected(isSelected);
            onSelectionChanged();
            getAdapterPosition();
        }

        void bindEntity(ImageEntity imageEntity) {
            this.entity = imageEntity;

            if (firstBind) {
                // 首次绑定时视图尚未完成布局，延迟到布局后再设置比例
                itemView.post(() -> frame.setRatio(SquareRatios.of(1,
                        computeItemRatio(this.entity))));
                firstBind = false;
            } else {
                frame.setRatio(SquareRatios.of(1,
                        computeItemRatio(imageEntity)));
            }

            // 按宽高关系选择加载方式
            if (entity.getWidth() >= entity.getHeight()) {
                // Items at least as wide as tall load with loadImageFit, taller ones with
                // loadImageByHeight.
                ImageLoader.loadImageFit(activity, entity, thumb);
            } else {
                ImageLoader.loadImageByHeight(activity, entity, thumb);
            }

            // 同步选中状态，视频显示视频图标
            boolean isSelected = selection.isSelected(entity);
            selectBox.setSelected(isSelected);
            videoIcon.setVisibility(entity.isImage() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Binds at most 10 entries. With more than 10 apps, position 9 becomes a "more" entry carrying
     * the full list; for example 14 apps show 9 apps plus "more", while exactly 10 show all 10
     * with no "more" entry.
     */
    private class ShareAppAdapter extends RecyclerView.Adapter<ShareAppHolder> {
        private List<ShareApp> apps = new ArrayList<>();

        @Override
        public int getItemCount() {
            return apps != null ? Math.min(apps.size(), 10) : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull ShareAppHolder holder, int position) {
            bindAppItem(holder, position);
        }

        @NonNull
        @Override
        public ShareAppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ShareAppHolder(getLayoutInflater().inflate(R.layout.dialog_share_item_app, parent, false));
        }


        public void bindAppItem(ShareAppHolder holder, int position) {
            ShareApp shareApp = apps.get(position);
            // At position 9 the holder still receives apps.get(9), but bindShareApp then shows the
            // "more" icon and label instead of that app's own.
            holder.bindShareApp(shareApp, apps, apps.size() > 10 && position == 9);
            // Calculate item width based on screen width and padding

            ViewGroup.MarginLayoutParams itemLayout = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Each cell is a fifth of the screen width, or of the screen height in landscape, less
            // 20dp; with a 1080 px width and 20dp as 60 px, each cell is 204 px.
            if (ScreenUtils.isLandscape(activity)) {
                itemLayout.width = (ScreenUtils.getScreenHeight(activity) - DensityUtil.dpToPx(activity, 20)) / 5;
            } else {
                itemLayout.width = (ScreenUtils.getScreenWidth(activity) - DensityUtil.dpToPx(activity, 20)) / 5;
            }
        }

        public void setApps(List<ShareApp> apps) {
            // The list is held by reference, and notifyDataSetChanged rebinds every visible cell.
            this.apps = apps;
            notifyDataSetChanged();
        }
    }

    @Override
    protected final int getDialogWidth(Configuration configuration) {
        // Together with the full height and isFullScreen, the dialog window covers the whole
        // screen.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected final int getDialogHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected Drawable getWindowBackground() {
        return new ColorDrawable(getBackgroundColor());
    }

    private class ShareAppHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private final ImageView icon;
        private final ColorTextView label;
        private boolean isMoreItem;
        private ShareApp shareApp;
        /**
         * The full app list kept so the "more" entry can pass it to ShareDialog2.newInstance.
         */
        private List apps;

        ShareAppHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.item_share_icon);
            this.label = itemView.findViewById(R.id.item_share_label);

            if (darkMode) {
                this.label.setAutoTint(false);
            }
            itemView.setOnClickListener(this);
        }

        /**
         * Launches the chosen app by explicit component. selectedCount picks ACTION_SEND or
         * ACTION_SEND_MULTIPLE and the MIME type follows the same rule as loadShareApps, with a
         * single item typed by whether it is an image.
         */
        private void startShare(ArrayList uris) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(shareApp.getPackageName(), shareApp.getClassName()));
            if (selectedCount == 1) {
                intent.setAction(Intent.ACTION_SEND);
                putShareStream(intent, uris);
                if (((ImageEntity) selection.getSelectedItems().get(0)).isImage()) {
                    intent.setType("image/*");
                } else {
                    intent.setType("video/*");
                }
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                putShareStream(intent, uris);
                intent.setType("image/*");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On Android N and later, these flags let the receiving app read and write the
                // content URIs placed in EXTRA_STREAM.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            ShareViewModel viewModel = obtainViewModel();
            // The flag is set before startActivity so onResume closes the dialog once the user
            // returns, and cleared when the launch throws so the dialog stays open.
            viewModel.setShareInProgress(true);

            try {
                ((BaseActivity) activity).startActivity(intent);
            } catch (Exception e) {
                viewModel.setShareInProgress(false);
            }
        }

        @Override
        public void onClick(View v) {
            // While PrivacyState reports locked, taps on share entries do nothing.
            if (!PrivacyState.isLocked()) {
                if (selection.getSelectedItems().isEmpty()) {
                    ToastUtils.show(activity, R.string.share_tips_emptyselected);
                    return;
                }
                // More than 150 selected items are refused with a toast; exactly 150 are allowed.
                if (selection.getSelectedItems().size() > 150) {
                    ToastUtils.show(activity, R.string.share_tips_limit_selection);
                    return;
                }
                // The "more" entry opens ShareDialog2 with the selection and the full app list;
                // canDismiss stays false for 500 ms after that.
                if (isMoreItem) {
                    canDismiss = false;
                    itemView.postDelayed(() -> canDismiss = true, 500);
                    ShareDialog2.newInstance((BaseActivity) activity,
                            selection.getSelectedItems(), apps, darkMode).show(((BaseActivity) activity).getSupportFragmentManager(),
                            ShareDialog2.class.getName());
                    return;
                }
                try {
                    // A copy of the selection is taken on the main thread, so later taps on
                    // previews do not change the list the background task turns into URIs.
                    List<ImageEntity> selected = new ArrayList<>(selection.getSelectedItems());
                    // The usage record and URI lookup run on the IO executor, and startShare is
                    // posted back to the UI thread because it launches an activity.
                    AppExecutors.getIoExecutor().execute(() -> {
                        DataManager.getInstance().recordShareUsage(shareApp);
                        ArrayList uris = ImageUriHelper.getUris(activity, selected);
                        ((BaseActivity) activity).runOnUiThread(() -> startShare(uris));
                    });
                } catch (Exception ignore) {
                }
            }
        }

        /**
         * The "more" entry gets a themed icon and the "more" label and returns early; any other
         * entry shows the app's own icon and label.
         */
        void bindShareApp(ShareApp app, List apps, boolean moreItem) {
            this.isMoreItem = moreItem;
            this.apps = apps;
            this.shareApp = app;
            Theme theme = ThemeManager.getInstance().getTheme();
            if (moreItem) {
                this.icon.setImageResource(theme.isDark() ? R.drawable.ic_share_more_dark : R.drawable.ic_share_more_light);
                this.label.setText(getString(R.string.more));
                return;
            }

            this.icon.setImageDrawable(app.getIcon());
            this.label.setText(app.getLabel());
        }
    }

    /**
     * Uses the same factory and store as newInstance, so it returns the shared ShareViewModel
     * instance.
     */
    private ShareViewModel obtainViewModel() {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(((BaseActivity) activity).getApplication());
        return new ViewModelProvider(((BaseActivity) activity).getViewModelStore(), factory).get(ShareViewModel.class);
    }


    /**
     * Called from onCreateView and onConfigurationChanged. Landscape wraps the header, uses a
     * 110dp banner, a footer 5/6 of the screen width and a horizontal app row; portrait uses a
     * square header of screen width less 10dp, a 220dp banner, a full-width footer and a
     * five-column grid. The adapters are then rebound so bindPreview and bindAppItem size their
     * cells for the new orientation.
     */
    public void updateLayoutParams() {
        LinearLayout.LayoutParams headerLp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        LinearLayout.LayoutParams bannerLp = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        LinearLayout.LayoutParams footerLp = (LinearLayout.LayoutParams) footerView.getLayoutParams();
        //适配手机横竖屏参数
        if (ScreenUtils.isLandscape(activity)) {
            //设置横屏下的headerView参数
            headerLp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            headerLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            //设置横屏下的banner高度
            bannerLp.height = DensityUtil.dpToPx(activity, 110);
            //设置横屏下的footerView宽度
            footerLp.width = ScreenUtils.getScreenWidth(activity) * 5 / 6;
            //设置横屏下的previewList内边距
            previewList.setPadding(horizontalPadding, DensityUtil.dpToPx(activity, 20), horizontalPadding, DensityUtil.dpToPx(activity, 30));
            //设置横屏下的appList布局管理器为线性布局
            appList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        } else {
            //设置竖屏下的headerView参数
            headerLp.width = ScreenUtils.getScreenWidth(activity) - DensityUtil.dpToPx(activity, 10);
            headerLp.height = ScreenUtils.getScreenWidth(activity) - DensityUtil.dpToPx(activity, 10);
            //设置竖屏下的banner高度
            bannerLp.height = DensityUtil.dpToPx(activity, 220);
            //设置竖屏下的footerView宽度
            footerLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            //设置竖屏下的previewList内边距
            previewList.setPadding(horizontalPadding, 0, horizontalPadding, DensityUtil.dpToPx(activity, 30));
            //设置竖屏下的appList布局管理器为网格布局
            appList.setLayoutManager(new GridLayoutManager(activity, 5, GridLayoutManager.VERTICAL, false));
        }
        //通知previewAdapter刷新以应用新的尺寸
        if (previewAdapter != null)
            previewAdapter.notifyDataSetChanged();
        //通知shareAppAdapter刷新以应用新的尺寸
        if (previewAdapter != null)
            appAdapter.notifyDataSetChanged();
    }

    public void updateCountText() {
        // allImages stays true only if every selected item is an image, and allVideos only if every one
        // is a video. An empty selection leaves both true, but the selectedCount checks send it to
        // the zero text.
        boolean allImages = true, allVideos = true;
        for (ImageEntity entity : (List<ImageEntity>) selection.getSelectedItems()) {
            if (entity.isImage()) {
                allVideos = false;
            } else {
                allImages = false;
            }
        }

        // For example 3 images give the plural image text, 1 video the singular video text, 2
        // images plus 1 video the mixed plural text with the raw count, and an empty selection the
        // zero text. The image and video texts format the count with StringUtils, while the last
        // two pass the raw int.
        if (allImages && selectedCount != 0) {
            if (selectedCount > 1) {
                countText.setText(((BaseActivity) activity).getString(R.string.selection_images_plurals, StringUtils.formatCount(selectedCount)));
            } else {
                countText.setText(((BaseActivity) activity).getString(R.string.selection_image_singular, StringUtils.formatCount(selectedCount)));
            }
            return;
        }
        if (allVideos && selectedCount != 0) {
            if (selectedCount > 1) {
                countText.setText(((BaseActivity) activity).getString(R.string.selection_videos_plurals, StringUtils.formatCount(selectedCount)));
            } else {
                countText.setText(((BaseActivity) activity).getString(R.string.selection_video_singular, StringUtils.formatCount(selectedCount)));
            }
            return;
        }
        if (selectedCount == 0) {
            countText.setText(((BaseActivity) activity).getString(R.string.selection_items_zero, selectedCount));
        } else {
            countText.setText(((BaseActivity) activity).getString(R.string.selection_items_plural, selectedCount));
        }
    }

    /**
     * The arguments come from the ViewModel rather than fragment arguments, so newInstance must
     * have stored them in the same activity first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 从 ViewModel 获取共享数据
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(((BaseActivity) activity).getApplication());
        ShareViewModel viewModel = new ViewModelProvider(((BaseActivity) activity).getViewModelStore(), factory).get(ShareViewModel.class);

        imageList = viewModel.getItems();
        selection = viewModel.getSelection();
        darkMode = viewModel.isDarkMode();
        // Reset on each view creation, so a dialog rebuilt during the 500 ms window starts out
        // closable.
        canDismiss = true;
        //加载布局（dialog_share_main）
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share_main, null);

        //如果imageList为空，或者selection为空，则关闭对话框
        if (imageList == null || selection == null) {
            // The inflated view is returned unwired; every other view field stays null, and the
            // method stops before updateLayoutParams and initAppList.
            dismiss();
            return view;
        }
        //初始化左右间距一致
        horizontalPadding = imageList.size() == 1 ? 0 : DensityUtil.dpToPx(activity, 46);
        // 绑定事件
        view.findViewById(R.id.close_btn).setOnClickListener(v -> {
            if (canDismiss) dismiss();
        });
        view.findViewById(R.id.footer).setOnClickListener(v -> {
            // 防止点击事件穿透
        });

        //获取布局中的bannerView
        bannerView = view.findViewById(R.id.banner);
        //获取布局中的loadingAnimation
        loadingAnimation = view.findViewById(R.id.lottie_loading);
        //获取布局中的footerView
        footerView = view.findViewById(R.id.footer);
        //获取布局中的countText
        countText = view.findViewById(R.id.count_text);
        //获取布局中的leftLine
        View leftLine = view.findViewById(R.id.left_line);
        //获取布局中的rightLine
        View rightLine = view.findViewById(R.id.right_line);

        //获取主题
        Theme theme = ThemeManager.getInstance().getTheme();
        // 设置主题色调（简化逻辑，使用三目运算符）
        int backgroundRes = darkMode ? R.drawable.share_panel_bg_dark :
                (theme.isLightMode() ? R.drawable.share_panel_bg_light : R.drawable.share_panel_bg_dark);
        // The panel uses the light background only when the theme is light and darkMode is off;
        // every other case gets the dark background.
        footerView.setBackgroundResource(backgroundRes);

        if (darkMode) {
            view.findViewById(R.id.shade).setBackgroundResource(R.color.fullscreen_overlay);
            countText.setAutoTint(false);
            leftLine.setBackgroundColor(0x1AFFFFFF);
            rightLine.setBackgroundColor(0x1AFFFFFF);
        } else {
            leftLine.setBackgroundColor(theme.isDark() ? 0x1AFFFFFF : 0xFFF6F6F6);
            rightLine.setBackgroundColor(!theme.isDark() ? 0xFFF6F6F6 : 0x1AFFFFFF);
        }

        //获取布局中的headerView
        headerView = view.findViewById(R.id.header);

        //获取布局中的previewList
        previewList = view.findViewById(R.id.preview_list);
        // INVISIBLE rather than GONE keeps the list measured, so the block posted from
        // showShareApps reads a real height, and the strip first appears already scrolled to the
        // centred item.
        previewList.setVisibility(View.INVISIBLE);
        previewList.setNestedScrollingEnabled(false);
        previewLayoutManager = new ScrollToCenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        previewList.setLayoutManager(previewLayoutManager);
        previewList.addItemDecoration(new SpaceItemDecoration(0, 6));
        //获取布局中的appList
        appList = view.findViewById(R.id.share_apps);
        appList.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(activity, 4), DensityUtil.dpToPx(activity, 2)));

        // This order is required: updateLayoutParams reads the header, banner, footer and both
        // lists looked up above and gives appList its layout manager before initAppList attaches
        // the adapter.
        updateLayoutParams();
        initAppList();
        return view;
    }

    public void putShareStream(Intent intent, ArrayList uris) {
        // On Android R and later, unless SelectableAdapter reports a restriction, the stream is
        // rebuilt from file paths and uris is not used. Otherwise the URIs in uris are sent as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!SelectableAdapter.isRestricted()) {
                // One item goes into EXTRA_STREAM as a single URI and several go in as a list;
                // either way the URIs come from each item's file path.
                if (selectedCount == 1) {
                    intent.putExtra(Intent.EXTRA_STREAM, ImageUriHelper.getFileUri(activity, ((ImageEntity) selection.getSelectedItems().get(0)).getPath()));
                } else {
                    ArrayList fileUris = new ArrayList<>();
                    for (ImageEntity entity : (List<ImageEntity>) selection.getSelectedItems()) {
                        fileUris.add(ImageUriHelper.getFileUri(activity, entity.getPath()));
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, fileUris);
                }
                return;
            }
        }
        // uris.get(0) needs at least one entry, which the empty-selection check in
        // ShareAppHolder.onClick ensures before this is reached.
        if (selectedCount == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) uris.get(0));
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, uris);
        }
    }

    @Override
    protected void applyWindowParams(WindowManager.LayoutParams attributes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android P and later, the window may extend into the display cutout on the short
            // screen edges.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.applyWindowParams(attributes);
    }

    @Override
    protected void configureWindow(Dialog dialog, Window window) {
        // The base window setup runs first, then the system UI flags lay content out under the
        // status and navigation bars in sticky immersive mode.
        super.configureWindow(dialog, window);
        // 沉浸式全屏布局
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation recomputes every orientation-dependent size and swaps the app list between a
        // row and a grid.
        updateLayoutParams();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume can run after the dialog is detached; without an activity none of the steps
        // below can run.
        if (activity == null || !isAdded()) {
            return;
        }

        ShareViewModel viewModel = obtainViewModel();

        // 已启动外部分享后返回时关闭对话框
        if (viewModel.isShareInProgress()) {
            // The flag is cleared before dismissing so the return is handled once; the activity
            // result is dispatched only when darkMode is off.
            viewModel.setShareInProgress(false);
            dismissAllowingStateLoss();
            if (!darkMode) {
                ActivityResultHelper.dispatchActivityResult((BaseActivity) activity);
            }
        }
    }

    /**
     * Sets selectedCount before the count text and adapter use it, shows the loading animation
     * until showShareApps stops it, and then starts the first app query.
     */
    private void initAppList() {
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();

        selectedCount = selection.getSelectedItems().size();

        updateCountText();
        // 初始化应用列表适配器
        appAdapter = new ShareAppAdapter();
        appList.setAdapter(appAdapter);
        // 异步加载分享应用列表
        reloadShareApps();
    }



    /**
     * Each call submits its own background query and applies its result on the UI thread when it
     * finishes; showShareApps creates the preview adapter only the first time.
     */
    public void reloadShareApps() {
        AppExecutors.getIoExecutor().execute(
                () -> {
                    // 后台获取分享应用，完成后在主线程展示
                    List<ShareApp> shareApps = loadShareApps();
                    ((BaseActivity) activity).runOnUiThread(() -> {
                        showShareApps(shareApps);
                    });

        });
    }
}
