/*
 * Lets the user pick a destination album for a list of images handed over through DataHolder, or
 * create a new album. initViews wires up the search toolbar and the album grid, takes the image
 * list, and starts a load. loadInBackground builds the album list, keeping the full list for name
 * checks and dropping the album that every image already shares, and onDataLoaded shows the
 * result. Tapping an album, or confirming a new name through AlbumNameDialogCallback, runs
 * moveToBucket on the executor. On success the screen shows the moved count, posts
 * AlbumChangeEvent and finishes with RESULT_OK. Lock events from the bus show or hide the privacy
 * view or close the screen.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.UnlockPrivateEvent;
import app.model.CancelLockEvent;
import app.model.LockPrivateEvent;
import app.model.AlbumChangeEvent;
import app.model.MainThreadEventBus;
import bus.OnEvent;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.search.SpannableEditText;
import com.lb.library.CollectionUtil;

import app.gallery.adapter.HeaderFooterAdapter;
import app.gallery.EntityTextHelper;
import app.gallery.StringUtils;
import app.gallery.ImageMoveTask;
import app.gallery.PrivacyState;
import app.gallery.AppConfig;
import app.album.AlbumHelper;
import app.album.ToolSettings;
import app.dialog.RenameDialog;
import app.dialog.SortOptionDialog;
import app.imageload.ImageLoader;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import res.LayoutIds;
import app.resources.StringIds;
import skin.ThemeColors;
import ui.theme.ThemeManager;
import executor.AppExecutors;
import repository.BucketRepository;

import util.DensityUtil;
import util.FileUtils;
import util.KeyboardUtils;
import util.ToastUtils;
import util.DataHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MoveToPrivacyAlbumActivity extends BasePrivacyActivity {

    /**
     * Every bucket group from the last load, including the shared source album; the create-album
     * callback uses it to generate unique names and reject duplicates.
     */
    private final List<GroupEntity> allGroups = new ArrayList<>();
    /**
     * Destination candidates shown when the search box is empty; the search watcher filters from
     * this list but never changes it.
     */
    private final List<GroupEntity> groups = new ArrayList<>();
    private MoveToPrivacyAlbumActivity.AlbumAdapter adapter;
    private ViewFlipper flipper;
    private SpannableEditText searchEditText;
    private LottieAnimationView lottieView;
    /**
     * Images to move; initViews replaces this with the DataHolder entry, and the move handlers and
     * the create-album callback read it.
     */
    private List<ImageEntity> moveList = new ArrayList<>();

    /**
     * The image list is passed through DataHolder under "move_list", not as an Intent extra.
     * initViews reads it back under the same key. The caller's onActivityResult sees request code
     * 8.
     */
    public static void start(BaseActivity activity, List<ImageEntity> list) {
        Intent intent = new Intent(activity, MoveToPrivacyAlbumActivity.class);
        DataHolder.put("move_list", list);
        activity.startActivityForResult(intent, 8);
    }

    /**
     * These package-level accessors let AlbumNameDialogCallback read the private lists; they
     * return the live lists, so the callback sees whatever the last load stored.
     */
    static List<GroupEntity> getAllGroups(MoveToPrivacyAlbumActivity activity) {
        return activity.allGroups;
    }

    static List<ImageEntity> getMoveList(MoveToPrivacyAlbumActivity activity) {
        return activity.moveList;
    }

    /**
     * Returns the album name shared by every image, or null when the list is null or empty or
     * spans more than one album. Example: images from A, A, A give A, while A, A, B return null at
     * the third image. When all images have a null album name, the result is also null, so nothing
     * is removed from the destinations.
     */
    private String getCommonBucket() {
        if (moveList != null && moveList.size() == 1) {
            return moveList.get(0).getAlbumName();
        }
        if (moveList != null && !moveList.isEmpty()) {
            String albumName = moveList.get(0).getAlbumName();
            for (ImageEntity image : moveList) {
                if (!Objects.equals(albumName, image.getAlbumName())) {
                    return null;
                }
            }
            return albumName;
        }
        return null;
    }

    /**
     * The keyboard action key only hides the keyboard, because filtering already happens on each
     * text change; returning true consumes the action.
     */
    private final TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> {
        KeyboardUtils.hideSoftInput(searchEditText, this);
        return true;
    };
    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Matching uses the parsed search keys, not the raw text. A group is kept when its
            // bucket name contains any key, ignoring case, and the break stops it from being added
            // twice. Example: the keys "cam" and "ra" both match "Camera", which is added once.
            if (s.length() > 0) {
                List<GroupEntity> filterList = new ArrayList<>();
                List<SearchKeyEntity> keyList = searchEditText.getSearchKeys();
                for (GroupEntity groupEntity : groups) {
                    for (SearchKeyEntity searchKey : keyList) {
                        if (groupEntity.getBucketName().toLowerCase().contains(searchKey.getKey().toLowerCase())) {
                            filterList.add(groupEntity);
                            break;
                        }
                    }
                }
                adapter.setItems(filterList);
            } else {
                // Empty text restores the full loaded list.
                adapter.setItems(groups);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected boolean shouldRegisterBus() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_move_to_album;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // The search title layout is added to the toolbar at full size; child 1 of its flipper
        // holds the search field, and child 0 is the normal state.
        View contentView = getLayoutInflater().inflate(LayoutIds.toolbar_search_title, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        toolbar.addView(contentView, params);
        flipper = contentView.findViewById(ResourceIds.title_flipper);
        ((TextView) contentView.findViewById(ResourceIds.toolbar_title)).setText(StringIds.move_to);
        lottieView = rootView.findViewById(ResourceIds.loading_view);
        searchEditText = contentView.findViewById(ResourceIds.search_edit);
        searchEditText.setOnEditorActionListener(editorActionListener);
        searchEditText.addTextChangedListener(searchTextWatcher);
        ThemeColors themeColors = (ThemeColors) ThemeManager.getInstance().getTheme();
        // The hint colour depends on whether the theme is light, and the text colour comes from
        // the theme.
        searchEditText.setHintTextColor(themeColors.isLightTheme() ? 0xFFCCCCCC : 0xCCFFFFFF);
        searchEditText.setTextColor(themeColors.getTextColor());
        searchEditText.setHint(StringIds.search_hint);
        ImageView searchButton = findViewById(ResourceIds.search_button);
        // One button toggles search. Opening it shows child 1, focuses the field, raises the
        // keyboard and switches to the close icon. Closing it clears the text first, which makes
        // the watcher restore the full list, and then returns to child 0.
        searchButton.setOnClickListener(v -> {
            if (flipper.getDisplayedChild() == 1) {
                searchEditText.setText("");
                flipper.setDisplayedChild(0);
                KeyboardUtils.hideSoftInput(searchEditText, this);
                searchButton.setImageResource(DrawableIds.ic_search);
            } else {
                flipper.setDisplayedChild(1);
                searchEditText.requestFocus();
                KeyboardUtils.showSoftInput(searchEditText, this);
                searchButton.setImageResource(DrawableIds.ic_close);
            }
        });
        RecyclerView recyclerView = view.findViewById(ResourceIds.recycler_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 4.0F)));
        // The number of grid columns comes from the tool settings' default mode.
        recyclerView.setLayoutManager(new GridLayoutManager(this, ToolSettings.getInstance().getDefaultMode()));
        adapter = new MoveToPrivacyAlbumActivity.AlbumAdapter(this);
        recyclerView.setAdapter(adapter);

        // If nothing was stored under the key, the screen finishes right away and no load starts.
        moveList = (List<ImageEntity>) DataHolder.get("move_list", true);
        if (moveList == null) {
            finish();
            return;
        }
        // The loading animation stays visible until onDataLoaded hides it.
        lottieView.setVisibility(View.VISIBLE);
        lottieView.playAnimation();
        startLoad();
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open search the same way the search button does, and only leaves
        // the screen when search is already closed.
        if (flipper.getDisplayedChild() == 1) {
            searchEditText.setText("");
            flipper.setDisplayedChild(0);
            KeyboardUtils.hideSoftInput(searchEditText, this);
            ((ImageView) findViewById(ResourceIds.search_button)).setImageResource(DrawableIds.ic_search);
            invalidateOptionsMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every group is copied into allGroups before the shared source album is removed from the
     * returned list. The dialog therefore still treats that name as taken, while the grid does not
     * offer it. Example: images all in Camera, with buckets Camera and Screenshots, give an
     * allGroups of both and a result of Screenshots only.
     */
    @Override
    protected Object loadInBackground(Object arg) {
        EntityTextHelper.prepare();
        List<GroupEntity> list = AlbumHelper.getBucketGroups();
        allGroups.clear();
        allGroups.addAll(list);
        String bucketName = getCommonBucket();
        if (bucketName != null) {
            CollectionUtil.removeMatching(list, group -> bucketName.equals(((GroupEntity) group).getBucketName()));
        }
        return list;
    }

    /**
     * Copies the result into groups and shows it, then stops and hides the loading animation that
     * initViews started.
     */
    @Override
    protected void onDataLoaded(Object arg, Object result) {
        List<GroupEntity> list = (List<GroupEntity>) result;
        groups.clear();
        groups.addAll(list);
        adapter.setItems(groups);
        lottieView.pauseAnimation();
        lottieView.setVisibility(View.GONE);
    }

    @OnEvent
    public void onLockPrivate(LockPrivateEvent event) {
        lockIfNeeded();
    }

    /**
     * The shared ImageMoveTask flags are set on the way out: cancelled is raised and running is
     * cleared, so the click handlers, which refuse to start while running is true, are not left
     * blocked.
     */
    @Override
    protected void onDestroy() {
        ImageMoveTask.cancelled = true;
        ImageMoveTask.running = false;
        super.onDestroy();
    }

    @OnEvent
    public void onUnLockPrivate(UnlockPrivateEvent event) {
        hidePrivacyView();
    }

    @OnEvent
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    /**
     * Grid cell for an existing album (view type 1); tapping it moves the images into that album.
     */
    class AlbumHolder extends HeaderFooterAdapter.HeaderViewHolder implements View.OnClickListener {
        private final ImageView coverView;
        private final TextView nameView;
        private final TextView countView;

        AlbumHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(ResourceIds.album_image);
            nameView = itemView.findViewById(ResourceIds.album_name);
            countView = itemView.findViewById(ResourceIds.album_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (ImageMoveTask.running) return;
            if (SortOptionDialog.isRapidClick()) return;
            // Adapter position 0 is the new-album item, so the album index is the position minus
            // one; for example, position 3 reads items[2].
            int albumIndex = getAdapterPosition() - 1; // 相册下标
            GroupEntity group = adapter.items.get(albumIndex);
            String newBucketName = group.getBucketName();
            // The move runs on the shared executor. Its result leads either to the success path
            // (count toast, AlbumChangeEvent, RESULT_OK, finish) or to a failure toast, and both
            // are posted back to the UI thread because they touch views and the activity.
            AppExecutors.getExecutor().execute(() -> {
                if (BucketRepository.getInstance().moveToBucket(MoveToPrivacyAlbumActivity.this.moveList, newBucketName)) {
                    MoveToPrivacyAlbumActivity.this.runOnUiThread(() -> {
                        // List size picks the single or multiple message and is also its format
                        // argument; three images use the multiple-item string with 3.
                        boolean multi = MoveToPrivacyAlbumActivity.this.moveList.size() > 1;
                        ToastUtils.showText(MoveToPrivacyAlbumActivity.this, MoveToPrivacyAlbumActivity.this.getString(multi ? StringIds.move_success_multiple : StringIds.move_success_single, MoveToPrivacyAlbumActivity.this.moveList.size()));
                        MainThreadEventBus.getInstance().post(new AlbumChangeEvent());
                        MoveToPrivacyAlbumActivity.this.setResult(RESULT_OK);
                        MoveToPrivacyAlbumActivity.this.finish();
                    });
                } else {
                    MoveToPrivacyAlbumActivity.this.runOnUiThread(() -> {
                        ToastUtils.show(MoveToPrivacyAlbumActivity.this, StringIds.move_failed);
                    });
                }
            });
        }
    }

    /**
     * Holds one leading new-album item followed by the albums in items. getItemCount adds one for
     * that item, and every bind and click subtracts one to reach items. Each position's layout
     * depends on ToolSettings single mode at the moment it is asked.
     */
    class AlbumAdapter extends HeaderFooterAdapter {
        private final List<GroupEntity> items = new ArrayList<>();
        private final BaseGalleryActivity activity;

        AlbumAdapter(BaseGalleryActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getDataCount() {
            return items.size();
        }

        /**
         * The new-album holders match neither branch, so binding position 0 does nothing; their
         * text is set in their constructors.
         */
        @Override
        public void bindData(HeaderViewHolder holder, int bindingAdapterPosition, List payloads) {
            if (holder instanceof MoveToPrivacyAlbumActivity.AlbumHolder) {
                AlbumHolder albumHolder = (MoveToPrivacyAlbumActivity.AlbumHolder) holder;
                GroupEntity group = items.get(bindingAdapterPosition - 1);
                albumHolder.itemView.setAlpha(1.0f);
                albumHolder.nameView.setText(group.getBucketName());
                ImageLoader.loadGroupThumbCached(MoveToPrivacyAlbumActivity.this, group, albumHolder.coverView);
                albumHolder.countView.setText(StringUtils.formatCount(group.getCount()));
            } else if (holder instanceof MoveToPrivacyAlbumActivity.AlbumAdapter.PrivateAlbumHolder) {
                ((MoveToPrivacyAlbumActivity.AlbumAdapter.PrivateAlbumHolder) holder).bind(items.get(bindingAdapterPosition - 1));
            }
        }

        /**
         * Maps the types from getItemViewType: 4 and 8 are the grid and list new-album items, 6 is
         * the list album row, and any other type, such as 1, is the grid album cell.
         */
        @Override
        public HeaderViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == 4) {
                return new MoveToPrivacyAlbumActivity.AlbumAdapter.FirstItemHolder(
                        LayoutInflater.from(activity).inflate(LayoutIds.item_album_add_grid, viewGroup, false));
            } else if (viewType == 8) {
                return new MoveToPrivacyAlbumActivity.AlbumAdapter.FirstItemAltHolder(
                        LayoutInflater.from(activity).inflate(LayoutIds.item_album_add_list, viewGroup, false));
            } else if (viewType == 6) {
                return new MoveToPrivacyAlbumActivity.AlbumAdapter.PrivateAlbumHolder(
                        LayoutInflater.from(activity).inflate(LayoutIds.item_album_list, viewGroup, false));
            } else {
                return new MoveToPrivacyAlbumActivity.AlbumHolder(
                        LayoutInflater.from(activity).inflate(LayoutIds.item_album_grid, viewGroup, false));
            }
        }

        /**
         * The extra slot is the new-album item, so even with no albums the grid still offers album
         * creation.
         */
        @Override
        public int getItemCount() {
            return items.size() + 1;
        }

        /**
         * Grid version of the new-album item; a tap plays the icon's click animation and opens the
         * create-album dialog.
         */
        class FirstItemHolder extends HeaderViewHolder implements View.OnClickListener {
            ClickAnimImageView imageView;

            FirstItemHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                imageView = itemView.findViewById(ResourceIds.album_image);
                TextView textView = itemView.findViewById(ResourceIds.add_album_text);
                textView.setText(StringIds.new_album);
            }

            @Override
            public void onClick(View v) {
                imageView.playClickAnim();
                showCreateAlbumDialog();
            }
        }

        /**
         * List-mode version of the same new-album item, inflated from the list layout.
         */
        class FirstItemAltHolder extends HeaderViewHolder implements View.OnClickListener {
            ClickAnimImageView imageView;

            FirstItemAltHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(ResourceIds.album_image);
                TextView textView = itemView.findViewById(ResourceIds.add_album_text);
                textView.setText(StringIds.new_album);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                imageView.playClickAnim();
                showCreateAlbumDialog();
            }
        }


        /**
         * List-mode album row with pin and lock indicators; its click does the same move as
         * AlbumHolder and reaches the activity through getOuterActivity.
         */
        private class PrivateAlbumHolder extends HeaderViewHolder implements View.OnClickListener {
            GroupEntity group;
            AppCompatImageView coverView;
            ImageView pinIcon;
            ColorImageView colorCover;
            ImageView lockIcon;
            TextView nameView;
            TextView countView;

            PrivateAlbumHolder(View itemView) {
                super(itemView);
                coverView = itemView.findViewById(ResourceIds.album_image);
                pinIcon = itemView.findViewById(ResourceIds.album_pin);
                colorCover = itemView.findViewById(ResourceIds.album_pin_color);
                lockIcon = itemView.findViewById(ResourceIds.album_lock);
                nameView = itemView.findViewById(ResourceIds.album_name);
                countView = itemView.findViewById(ResourceIds.album_count);

                itemView.setOnClickListener(this);
            }

            /**
             * Stores the bound group so that updateVisibility can read its pin state and path.
             */
            public void bind(GroupEntity data) {
                this.group = data;
                coverView.setBackgroundResource(DrawableIds.album_cover_bg);
                coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.loadGroupThumbCached(MoveToPrivacyAlbumActivity.this, group, coverView);
                updateVisibility();
                nameView.setText(group.getBucketName());
                countView.setText(StringUtils.formatCount(group.getCount()));
            }

            @Override
            public void onClick(View v) {
                if (SortOptionDialog.isRapidClick()) {
                    return;
                }
                if (ImageMoveTask.running) {
                    return;
                }
                // The target comes from items at the current adapter position, not from the group
                // field set in bind.
                int albumIndex = getAdapterPosition() - 1; // 相册下标
                GroupEntity group = items.get(albumIndex);
                String newBucketName = group.getBucketName();
                AppExecutors.getExecutor().execute(() -> {
                    if (BucketRepository.getInstance().moveToBucket(getOuterActivity().moveList, newBucketName)) {
                        getOuterActivity().runOnUiThread(() -> {
                            boolean multi = getOuterActivity().moveList.size() > 1;
                            ToastUtils.showText(getOuterActivity(), getOuterActivity().getString(multi ? StringIds.move_success_multiple : StringIds.move_success_single, getOuterActivity().moveList.size()));
                            MainThreadEventBus.getInstance().post(new AlbumChangeEvent());
                            getOuterActivity().setResult(RESULT_OK);
                            getOuterActivity().finish();
                        });
                    } else {
                        getOuterActivity().runOnUiThread(() -> {
                            ToastUtils.show(getOuterActivity(), StringIds.move_failed);
                        });
                    }
                });
            }

            /**
             * The pin icon and its colour layer appear together when the group is pinned. The lock
             * icon needs all three conditions: the global showLockIcon setting, an album that is
             * not special, and a protected path.
             */
            void updateVisibility() {
                pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
                colorCover.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
                boolean showLock = AppConfig.showLockIcon && !AlbumHelper.isSpecialAlbum(group) && FileUtils.isProtectedPath(group.getPath());
                lockIcon.setVisibility(showLock ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Ids are positions, so an album's id changes when the list is filtered or reloaded.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Copies the list into items, which is a separate list. Clearing items never clears the
         * caller's groups list, and later changes to groups reach the adapter only through another
         * setItems call.
         */
        public void setItems(List<GroupEntity> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Example: in single mode, position 0 gives 8 and position 2 gives 6; otherwise they give
         * 4 and 1.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ToolSettings.getInstance().isSingleMode() ? 8 : 4;
            } else {
                return ToolSettings.getInstance().isSingleMode() ? 6 : 1;
            }
        }

        final MoveToPrivacyAlbumActivity getOuterActivity() {
            return MoveToPrivacyAlbumActivity.this;
        }
    }

    /**
     * Opens a RenameDialog wired to AlbumNameDialogCallback only while PrivacyState is not locked,
     * so a tap while locked only plays the click animation. An exception from show is printed and
     * swallowed, so the screen stays open.
     */
    private void showCreateAlbumDialog() {
        if (!PrivacyState.isLocked()) {
            RenameDialog dialog = new RenameDialog(this, 2, new AlbumNameDialogCallback(this));
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
