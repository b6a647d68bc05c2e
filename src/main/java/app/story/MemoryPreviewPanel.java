/*
 * Manages a horizontal strip of story cards: the activity's current story, then a card of up to
 * three related stories. StoryLoader fetches the related list on a background executor and returns
 * it on the UI thread through setStories. Tapping either card hides the container, updates the
 * activity's story and runs the same loader again. Wide mode, set from landscape orientation,
 * narrows both cards from 80% to 60% of the screen width. bind must run before setWideMode,
 * setStories or the visibility methods, because it creates the views, the layout manager and the
 * adapter.
 */
package app.story;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.MemoryPreviewActivity;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.recyclerview.layoutmanager.PageLayoutManager;

import util.DensityUtil;
import util.ScreenUtils;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import ui.ViewTint;
import app.imageload.ImageLoader;
import executor.AppExecutors;

import java.util.List;

public class MemoryPreviewPanel implements View.OnClickListener {
   private final MemoryPreviewActivity activity;
   private View container;
   private PageLayoutManager layoutManager;
   private RecyclerView recyclerView;
   private StoryAdapter adapter;
   private List stories;
   private boolean wideMode;
   private int maxWidth;
   private int minWidth;
   private final int cornerRadius;
   /**
    * One shared runnable, so each reload fetches stories for whatever activity.getStory() returns
    * at that moment.
    */
   private final Runnable loadTask = new StoryLoader(this);

   class PairViewHolder extends RecyclerView.ViewHolder {
      /**
       * Parallel arrays: index i names the views of the i-th related-story slot, so at most three
       * stories are shown even if more are loaded.
       */
      int[] itemIds = new int[]{ResourceIds.storyItem1, ResourceIds.storyItem2, ResourceIds.storyItem3};
      int[] imageIds = new int[]{ResourceIds.storyImage1, ResourceIds.storyImage2, ResourceIds.storyImage3};
      int[] nameIds = new int[]{ResourceIds.storyName1, ResourceIds.storyName2, ResourceIds.storyName3};
      int[] timeIds = new int[]{ResourceIds.storyTime1, ResourceIds.storyTime2, ResourceIds.storyTime3};

      View pairContainer;

      public PairViewHolder(View view) {
         super(view);
         pairContainer = view.findViewById(ResourceIds.storyGroupHeader);
      }

      /**
       * Slot i shows story i if one exists. Otherwise it is GONE in wide mode or when fewer than
       * three stories exist, and INVISIBLE in other cases so the layout keeps its space. For
       * example, in portrait with two stories, the third slot is GONE. The empty branch reads the
       * panel's stories field, which is non-null whenever this holder is bound, because only then
       * does the adapter report a second item.
       */
      void bindStories(List stories) {
         View itemLayout = this.itemView.findViewById(ResourceIds.storyCardLayout);
         ViewGroup.LayoutParams params = itemLayout.getLayoutParams();
         params.width =
            MemoryPreviewPanel.this.wideMode ? MemoryPreviewPanel.this.minWidth : MemoryPreviewPanel.this.maxWidth;
         itemLayout.setLayoutParams(params);
         // The group header appears only when there are at least two stories to group.
         pairContainer.setVisibility(stories != null && stories.size() > 1 ? View.VISIBLE : View.GONE);

         for (int i = 0; i < itemIds.length; i++) {
            if (stories != null && i < stories.size()) {
               itemView.findViewById(itemIds[i]).setVisibility(View.VISIBLE);
               Story story = (Story) stories.get(i);
               ImageView imageView = itemView.findViewById(imageIds[i]);
               ViewTint.apply(imageView, cornerRadius);
               ImageLoader.loadGroupRounded(activity, story, cornerRadius, imageView);
               imageView.setOnClickListener(new StoryClickListener(story));
               TextView nameView = itemView.findViewById(nameIds[i]);
               nameView.setText(story.getBucketName());
               TextView timeView = this.itemView.findViewById(timeIds[i]);
               if (TextUtils.isEmpty(story.getStoryTime())) {
                  timeView.setVisibility(View.GONE);
               } else {
                  timeView.setVisibility(View.VISIBLE);
                  timeView.setText(story.getStoryTime());
               }
            } else if (wideMode || MemoryPreviewPanel.this.stories.size() < 3) {
               itemView.findViewById(itemIds[i]).setVisibility(View.GONE);
            } else {
               itemView.findViewById(itemIds[i]).setVisibility(View.INVISIBLE);
            }
         }
      }
   }

   class SingleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      ImageView imageView;
      TextView nameView;
      TextView timeView;

      public SingleViewHolder(View view) {
         super(view);
         imageView = view.findViewById(ResourceIds.currentStoryImage);
         nameView = view.findViewById(ResourceIds.currentStoryName);
         timeView = view.findViewById(ResourceIds.currentStoryTime);
         // The tint is applied once here because this holder's image view never changes; the pair
         // holder applies it on each bind.
         ViewTint.apply(imageView, cornerRadius);
         imageView.setOnClickListener(this);
      }

      /**
       * Resizes the card for the current mode and fills it from the story; a blank story time
       * hides its view instead of showing empty text.
       */
      public void bindStory(Story story) {
         View itemLayout = this.itemView.findViewById(ResourceIds.storyCardLayout);
         ViewGroup.LayoutParams params = itemLayout.getLayoutParams();
         params.width =
            MemoryPreviewPanel.this.wideMode ? MemoryPreviewPanel.this.minWidth : MemoryPreviewPanel.this.maxWidth;
         itemLayout.setLayoutParams(params);
         ImageLoader.loadGroupRounded(activity, story, cornerRadius, imageView);
         nameView.setText(story.getBucketName());
         if (TextUtils.isEmpty(story.getStoryTime())) {
            timeView.setVisibility(View.GONE);
         } else {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(story.getStoryTime());
         }
      }

      /**
       * Hides the panel and resets the activity to the start, then reloads the related stories for
       * the current story.
       */
      @Override
      public void onClick(View v) {
         container.setVisibility(View.GONE);
         activity.resetToStart();
         AppExecutors.background().execute(loadTask);
      }
   }

   class StoryAdapter extends RecyclerView.Adapter {
      private int viewTypeSingle = 0;
      private int viewTypePair = 1;

      @Override
      public int getItemCount() {
         // Returns one item, the current story, until a non-empty list is loaded, and then two.
         return stories != null && !stories.isEmpty() ? 2 : 1;
      }

      @Override
      public int getItemViewType(int position) {
         // The position is used as the view type, so position 0 is the single card and position 1
         // the pair card; this depends on the count never going above two.
         return position;
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         if (holder instanceof SingleViewHolder) {
            ((SingleViewHolder) holder).bindStory(activity.getStory());
         } else if (holder instanceof PairViewHolder) {
            ((PairViewHolder) holder).bindStories(stories);
         }
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return viewType == this.viewTypeSingle
            ? new SingleViewHolder(
            activity.getLayoutInflater().inflate(LayoutIds.itemStorySingle, parent, false)
            )
            :
            new PairViewHolder(
               activity.getLayoutInflater().inflate(LayoutIds.itemStoryGroup, parent, false)
            )
            ;
      }
   }

   class StoryClickListener implements View.OnClickListener {
      private final Story story;

      public StoryClickListener(Story story) {
         this.story = story;
      }

      @Override
      public void onClick(View v) {
         // Hides the panel, switches the activity's story and scrolls back to the first card, then
         // loads the stories related to the new one.
         setContainerVisibility(View.GONE);
         activity.changeStory(story);
         layoutManager.scrollToPosition(0);
         AppExecutors.background().execute(loadTask);
      }
   }

   /**
    * Widths are worked out once from the screen width at construction. For example, a 1080 px
    * screen gives maxWidth 864 and minWidth 648. The corner radius is 20 dp converted to pixels.
    */
   public MemoryPreviewPanel(MemoryPreviewActivity activity) {
      this.activity = activity;
      this.cornerRadius = DensityUtil.dpToPx(activity, 20.0F);
      this.maxWidth = (int) ((double) ScreenUtils.getScreenWidth(activity) * 0.8);
      this.minWidth = (int) ((double) ScreenUtils.getScreenWidth(activity) * 0.6);
   }

   /**
    * Gives StoryLoader access to the activity so it can read the current story and post back on
    * the UI thread.
    */
   static MemoryPreviewActivity getActivity(MemoryPreviewPanel panel) {
      return panel.activity;
   }

   public int getVisibility() {
      return this.container.getVisibility();
   }

   /**
    * Loads only while no list has been set yet; later refreshes run loadTask directly from the
    * click handlers.
    */
   public void loadStories() {
      if (this.stories == null) {
         AppExecutors.background().execute(this.loadTask);
      }
   }

   public void bind(View panelView) {
      this.container = panelView.findViewById(ResourceIds.storyPreviewContainer);
      this.recyclerView = panelView.findViewById(ResourceIds.storyRecyclerView);
      int spacing = DensityUtil.dpToPx(this.activity, 8.0F);
      // The layout manager receives four times the 8 dp item spacing, and the item decoration
      // receives the spacing itself.
      this.layoutManager = new PageLayoutManager(this.activity, RecyclerView.HORIZONTAL, false, spacing * 4);
      this.recyclerView.setLayoutManager(this.layoutManager);
      this.recyclerView.addItemDecoration(new SpaceItemDecoration(spacing));
      this.recyclerView.setNestedScrollingEnabled(false);
      this.adapter = new StoryAdapter();
      this.recyclerView.setAdapter(this.adapter);
      panelView.findViewById(ResourceIds.backButton).setOnClickListener(this);
      // This must follow the adapter's creation, since setWideMode calls notifyDataSetChanged on
      // it.
      this.setWideMode(ScreenUtils.isLandscape(this.activity));
      this.loadStories();
   }

   public void setWideMode(boolean wideMode) {
      this.wideMode = wideMode;
      if (this.layoutManager != null) {
         this.layoutManager.setWideMode(this.wideMode);
      }

      this.adapter.notifyDataSetChanged();
   }

   public void setPadding(int left, int top, int right, int bottom) {
      if (this.container != null) {
         this.container.setPadding(left, top, right, bottom);
      }
   }

   /**
    * Must run on the UI thread, as StoryLoader ensures, because it changes view visibility and
    * notifies the adapter.
    */
   public void setStories(List stories) {
      this.stories = stories;
      this.recyclerView.setVisibility(View.VISIBLE);
      this.adapter.notifyDataSetChanged();
   }

   @Override
   public void onClick(View v) {
      if (v.getId() == ResourceIds.backButton) {
         this.activity.onBackPressed();
      }
   }

   public void setContainerVisibility(int visibility) {
      this.container.setVisibility(visibility);
   }
}
