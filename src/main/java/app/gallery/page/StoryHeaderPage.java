/*
 * Builds the stories header, which holds two horizontal lists: up to five stories and a set of
 * memory images, plus an empty view shown when both lists are empty. The constructor inflates the
 * layout and then configures the recyclers; this order matters because setupRecyclers uses the
 * views that findViews looks up. While attached, the page listens on MainThreadEventBus, and data
 * and story events call reload. That reload runs loadInBackground to collect both lists, and
 * onDataLoaded copies them into the two inner adapters. attach also starts StoryGenerator in the
 * background and registers a scroll callback with the preview activity, which detach removes.
 */
package app.gallery.page;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.album.AlbumHelper;
import app.analytics.Analytics;
import billing.BillingChangeEvent;
import executor.AppExecutors;
import bus.OnEvent;
import app.gallery.AppConfig;
import app.gallery.AppSettings;
import app.imageload.ImageLoader;
import menu.MenuItem;
import app.model.ConfigurationHolder;
import app.model.EmptyHolderSeventh;
import app.model.EmptyHolderTenth;
import app.model.EmptyHolderTwelfth;
import app.model.FlagHolder;
import app.model.IndexedEntity;
import app.model.IntRange;
import app.model.MainThreadEventBus;
import app.model.MediaDataChangeEvent;
import callback.ScrollCallback;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;
import app.story.StoryGenerator;
import util.DensityUtil;
import util.ScreenUtils;
import ui.ViewTint;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MemoryAllActivity;
import com.prisario.gallery.activity.MemoryPreviewActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.behavior.StoryHeaderBehavior;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.recyclerview.layoutmanager.PageLayoutManager;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class StoryHeaderPage extends BaseContentPage {
    private View headerView;
    private View emptyView;
    private View storyTitle;
    private RecyclerView storyRecycler;
    private PageLayoutManager storyLayoutManager;
    private StoryAdapter storyAdapter;
    private View imageTitle;
    private RecyclerView imageRecycler;
    private PageLayoutManager imageLayoutManager;
    private ImageAdapter imageAdapter;
    private StoryHeaderBehavior headerBehavior;
    private int storyCoverSize;
    private int imageSize;
    /**
     * Registered with the preview activity on attach and removed on detach.
     */
    private ScrollCallback scrollCallback;
    private int savedScrollY;
    /**
     * Read by both adapters' onBindViewHolder; it is set from the screen in findViews and from
     * configuration events.
     */
    boolean landscape;

    public StoryHeaderPage(BaseGalleryActivity activity) {
        super(activity);
        findViews();
        setupRecyclers();
    }

    /**
     * Pixel sizes come from dp values: at a density factor of 2, covers get 32px, images 16px, and
     * the 4dp spacing becomes 8px, so each PageLayoutManager receives 32px.
     */
    private void setupRecyclers() {
        storyCoverSize = DensityUtil.dp2px(activity, 16F);
        imageSize = DensityUtil.dp2px(activity, 8F);
        int spaceWidth = DensityUtil.dp2px(activity, 4.0F);
        storyLayoutManager = new PageLayoutManager(activity, RecyclerView.HORIZONTAL, false, spaceWidth * 4);
        storyRecycler.setLayoutManager(storyLayoutManager);
        storyRecycler.setNestedScrollingEnabled(false);
        storyRecycler.addItemDecoration(new SpaceItemDecoration(spaceWidth));
        if (storyAdapter == null) {
            storyAdapter = new StoryAdapter();
            storyRecycler.setAdapter(storyAdapter);
        }
        // The image list uses the same spacing as the story list: a SpaceItemDecoration plus a
        // PageLayoutManager given four times the 4dp space.
        imageLayoutManager = new PageLayoutManager(activity, RecyclerView.HORIZONTAL, false, spaceWidth * 4);
        imageRecycler.setLayoutManager(imageLayoutManager);
        imageRecycler.setNestedScrollingEnabled(false);
        imageRecycler.addItemDecoration(new SpaceItemDecoration(spaceWidth));
        if (imageAdapter == null) {
            imageAdapter = new ImageAdapter();
            imageRecycler.setAdapter(imageAdapter);
        }
        // Keeps the header's scroll position while the preview is shown
        scrollCallback = new ScrollCallback() {
            @Override
            public void restoreState() {
                // Posting defers the scroll until the header's pending layout has run.
                headerView.post(() -> headerView.scrollTo(0, savedScrollY));
            }

            @Override
            public void saveState() {
                savedScrollY = headerView.getScrollY();
            }
        };
        Analytics.init();
    }

    /**
     * rootView must be set here, because BasePage.attach builds a root only when it is null, and
     * the inherited createView just returns rootView.
     */
    private void findViews() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupA.page_story, null);
        landscape = ScreenUtils.isLandscape(activity);
        Toolbar toolbar = rootView.findViewById(ResourceIds.toolbar);
        if (toolbar != null) {
            View toolbarChild = activity.getLayoutInflater().inflate(ResourceIdsGroupA.toolbar_story, null);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the custom toolbar content spans the
            // full width at its own height.
            toolbar.addView(toolbarChild, new Toolbar.LayoutParams(-1, -2));
            toolbarView = toolbarChild.findViewById(ResourceIds.toolbar_view);
            toolbarChild.findViewById(ResourceIds.toolbar_search).setOnClickListener(this);
            toolbarChild.findViewById(ResourceIds.toolbar_more).setOnClickListener(this);
        }
        headerView = rootView.findViewById(ResourceIds.header_view);
        emptyView = rootView.findViewById(ResourceIds.empty_view);
        storyTitle = rootView.findViewById(ResourceIds.story_title);
        rootView.findViewById(ResourceIds.story_more).setOnClickListener(this);
        storyRecycler = rootView.findViewById(ResourceIds.story_recycler);
        imageTitle = rootView.findViewById(ResourceIds.image_title);
        imageRecycler = rootView.findViewById(ResourceIds.image_recycler);
        // The cast requires header_view to sit in a CoordinatorLayout whose behavior is a
        // StoryHeaderBehavior; resetHeader uses that behavior to pin the header.
        headerBehavior = (StoryHeaderBehavior) ((CoordinatorLayout.LayoutParams) headerView.getLayoutParams()).getBehavior();
        refreshToolbarVisibility();
    }

    /**
     * One shared runnable serves every regeneration request, whether from scanStories, attach or
     * media changes.
     */
    private final Runnable refreshRunnable = () -> StoryGenerator.getInstance().generate();

    /**
     * Resets the stored scan time under the _story_address key to 0 before regenerating.
     */
    private void scanStories() {
        AppSettings.getInstance().setScanStoryTime("_story_address", 0L);
        AppExecutors.background().execute(refreshRunnable);
    }

    /**
     * Returns 0 while the image list is not ready; otherwise returns the first index equal to the
     * entity, or -1, and scrolls only to an image that was found.
     */
    @Override
    public int scrollToEntity(ImageEntity entity) {
        if (imageAdapter == null || imageRecycler == null) {
            return 0;
        }
        int index = imageAdapter.images.indexOf(entity);
        if (index >= 0) {
            imageRecycler.scrollToPosition(index);
        }
        return index;
    }

    @Override
    public void resetHeader() {
        if (headerBehavior != null) {
            headerBehavior.pinHeader();
        }
    }

    @Override
    public void attach(ViewGroup parent) {
        super.attach(parent);
        MainThreadEventBus.getInstance().register(this);
        // Until the address request is marked finished, each attach resets the scan time through
        // scanStories; after that, only the generator runs.
        if (!AppSettings.getInstance().isRequestAddressFinish()) {
            scanStories();
        } else {
            AppExecutors.background().execute(refreshRunnable);
        }
        // The cast requires the host to be a BasePreviewActivity.
        if (scrollCallback != null) {
            ((BasePreviewActivity) this.activity).updatePreviewItem(scrollCallback);
        }
    }

    /**
     * Unregistering from the bus first stops events from starting reloads for a page that is
     * leaving.
     */
    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
        if (scrollCallback != null) {
            ((BasePreviewActivity) this.activity).removePreviewItem(scrollCallback);
        }
    }

    /**
     * getDisplayMode is used as an adapter position in the image list; null is returned when it is
     * negative or no holder is bound there.
     */
    @Override
    public View getCurrentView() {
        int index = activity.getDisplayMode();
        if (index >= 0 && imageRecycler != null) {
            RecyclerView.ViewHolder holder = imageRecycler.findViewHolderForAdapterPosition(index);
            if (holder != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    /**
     * The primary and secondary entries are always present; the optional one is left out when
     * AppConfig.hideOptionalMenuItem is set, giving two or three items.
     */
    @Override
    public List getMenuItems() {
        List items = new ArrayList<>();
        items.add(MenuItem.of(StringIds.menu_primary));
        if (!AppConfig.hideOptionalMenuItem) {
            items.add(MenuItem.of(StringIds.menu_optional));
        }
        items.add(MenuItem.of(StringIds.menu_secondary));
        return items;
    }

    /**
     * Any address result turns on address story parsing. An enabled result scans only while the
     * request is not yet finished and then marks it finished, whereas a disabled result rescans
     * every time.
     */
    @OnEvent
    public void onAddressResult(FlagHolder resultHolder) {
        if (!AppSettings.getInstance().isAllowParseAddressStory()) {
            AppSettings.getInstance().setAllowParseAddressStory(true);
        }
        if (resultHolder.isEnabled()) {
            if (!AppSettings.getInstance().isRequestAddressFinish()) {
                scanStories();
                AppSettings.getInstance().setRequestAddressFinish(true);
            }
        } else {
            scanStories();
        }
    }

    /**
     * Billing changes only re-evaluate toolbar visibility.
     */
    @OnEvent
    public void onBillingChange(BillingChangeEvent update) {
        refreshToolbarVisibility();
    }

    /**
     * Search opens SearchActivity, the more button opens the main popup (which needs a
     * MainActivity host), and story_more opens the full memory list.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.toolbar_search) {
            AndroidUtil.start(activity, SearchActivity.class);
        } else if (view.getId() == ResourceIds.toolbar_more) {
            ((MainActivity) activity).openMainPopup(view);
        } else if (view.getId() == ResourceIds.story_more) {
            MemoryAllActivity.start(activity);
        }
    }

    /**
     * Only the landscape flag and the layout managers change here; notifyDataSetChanged makes both
     * adapters rebind, so onBindViewHolder recomputes every item width.
     */
    @OnEvent
    public void onConfigChange(ConfigurationHolder configUpdate) {
        landscape = configUpdate.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (storyLayoutManager != null) {
            storyLayoutManager.setLandscape(landscape);
        }
        storyAdapter.notifyDataSetChanged();
        if (imageLayoutManager != null) {
            imageLayoutManager.setLandscape(landscape);
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Index, range and holder events all just reload the header.
     */
    @OnEvent
    public void onDataChange(IndexedEntity update) {
        reload();
    }

    /**
     * Media changes reload the header and also regenerate stories.
     */
    @OnEvent
    public void onDataChange(MediaDataChangeEvent update) {
        reload();
        AppExecutors.background().execute(refreshRunnable);
    }

    @OnEvent
    public void onDataChange(EmptyHolderSeventh update) {
        reload();
    }

    @OnEvent
    public void onDataChange(IntRange update) {
        reload();
    }

    @OnEvent
    public void onStoryChange(EmptyHolderTenth storyUpdate) {
        reload();
    }

    @OnEvent
    public void onStoryChange(EmptyHolderTwelfth storyUpdate) {
        reload();
    }

    @Override
    protected Object loadInBackground() {
        HeaderData data = new HeaderData();
        List<Story> stories = AlbumHelper.mergeStories();
        // The header shows at most five stories
        if (stories.size() > 5) {
            // A new list is filled so the merged list itself is not trimmed: with eight stories
            // the header gets the first five, and with five or fewer the merged list is used as
            // is.
            data.stories = new ArrayList<>();
            for (Story story : stories) {
                data.stories.add(story);
                if (data.stories.size() >= 5) {
                    break;
                }
            }
        } else {
            data.stories = stories;
        }
        data.images = AlbumHelper.getMemoryImages(20);
        return data;
    }

    /**
     * Returning false makes the inherited onBackKey, handleBackPressed and onBackPressed report
     * false for this page.
     */
    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    protected void onDataLoaded(Object result) {
        HeaderData data = (HeaderData) result;
        storyTitle.setVisibility(data.stories.isEmpty() ? View.GONE : View.VISIBLE);
        imageTitle.setVisibility(data.images.isEmpty() ? View.GONE : View.VISIBLE);
        // The empty view shows only when both lists are empty, while each title hides only with
        // its own empty list.
        emptyView.setVisibility(!data.stories.isEmpty() || !data.images.isEmpty() ? View.GONE : View.VISIBLE);
        storyAdapter.setItems(data.stories);
        imageAdapter.setItems(data.images);
    }

    /**
     * Holds its own copy of the stories; setItems clears and refills that copy, then rebinds every
     * row.
     */
    class StoryAdapter extends RecyclerView.Adapter {
        List stories = new ArrayList();

        @Override
        public int getItemCount() {
            return stories.size();
        }

        public void setItems(List list) {
            stories.clear();
            stories.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StoryViewHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupA.item_story, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StoryViewHolder viewHolder = (StoryViewHolder) holder;
            ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemRoot.getLayoutParams();
            // In landscape each card is 90% of the screen width, e.g. 2160px on a 2400px screen;
            // in portrait, -1 (MATCH_PARENT) fills the list.
            if (landscape) {
                layoutParams.width = (int) (ScreenUtils.getScreenWidth(activity) * 0.9F);
            } else {
                layoutParams.width = -1;
            }
            viewHolder.itemRoot.setLayoutParams(layoutParams);
            viewHolder.bind((Story) stories.get(position));
        }

        private class StoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            View itemRoot;
            TextView title;
            TextView time;
            ImageView cover;
            Story story;

            StoryViewHolder(View view) {
                super(view);
                itemRoot = view.findViewById(ResourceIds.story_item_root);
                cover = view.findViewById(ResourceIds.story_item_cover);
                title = view.findViewById(ResourceIds.story_item_title);
                time = view.findViewById(ResourceIds.story_item_time);
                itemView.setOnClickListener(this);
                ViewTint.apply(view, storyCoverSize);
            }

            public void bind(Story story) {
                this.story = story;
                ImageLoader.loadGroupRounded(activity, story, storyCoverSize, cover);
                title.setText(story.getBucketName());
                time.setText(story.getStoryTime());
            }

            @Override
            public void onClick(View v) {
                MemoryPreviewActivity.start(activity, story);
            }
        }
    }

    class ImageAdapter extends RecyclerView.Adapter {
        List<ImageEntity> images = new ArrayList<>();

        @Override
        public int getItemCount() {
            return images.size();
        }

        /**
         * Copies the list into images, which scrollToEntity and the click handler search.
         */
        public void setItems(List list) {
            images.clear();
            images.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupA.item_story_image, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageViewHolder viewHolder = (ImageViewHolder) holder;
            ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemRoot.getLayoutParams();
            // Image cards are sized the same way as story cards.
            if (landscape) {
                layoutParams.width = (int) (ScreenUtils.getScreenWidth(activity) * 0.9F);
            } else {
                layoutParams.width = -1;
            }
            viewHolder.itemRoot.setLayoutParams(layoutParams);
            viewHolder.bind(images.get(position));
        }

        class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            View itemRoot;
            ImageView thumbnail;
            ImageEntity entity;

            public ImageViewHolder(View view) {
                super(view);
                itemRoot = view.findViewById(ResourceIds.image_item_root);
                thumbnail = view.findViewById(ResourceIds.image_item_thumbnail);
                view.setOnClickListener(this);
                ViewTint.apply(view, imageSize);
            }

            public void bind(ImageEntity entity) {
                this.entity = entity;
                ImageLoader.loadImageRounded(activity, entity, imageSize, thumbnail);
            }

            /**
             * The preview opens on the adapter's own image list, at the first index equal to the
             * tapped image.
             */
            @Override
            public void onClick(View v) {
                ((BasePreviewActivity) activity).openPreview(images, images.indexOf(entity), null);
            }
        }
    }

    /**
     * Carries the result from loadInBackground to onDataLoaded: stories trimmed to five, and the
     * memory images.
     */
    static class HeaderData {
        List stories;
        List images;
    }
}
