/*
 * Shows a fixed list of four editing tools (poster, collage, template and freestyle) in a vertical
 * RecyclerView below the main toolbar. The constructor inflates the page and toolbar first and
 * then configures the list, because setupRecycler needs the recyclerView found during inflation.
 * Each row is a ToolHolder whose adapter position chooses its icon, its title and the screen it
 * opens on click. Row backgrounds follow ThemeManager, and each row is registered only while it is
 * attached. While attached, the page listens for billing changes to refresh the toolbar, and its
 * menu includes a purchase entry only while AppConfig.adEnabled is true.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.album.AlbumHelper;

import bus.EventHandler;

import app.decoration.EdgeItemDecoration;

import app.editor.PhotoEditorLauncher;

import billing.BillingChangeEvent;

import app.gallery.AppConfig;

import menu.MenuItem;

import app.model.MainThreadEventBus;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import util.DensityUtil;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.module.behavior.ScrollViewHeaderBehavior;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.photoeditor.manager.params.PosterParams;
import com.lb.library.AndroidUtil;

import ui.theme.Theme;
import ui.theme.ThemeListener;
import ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class ToolsPage extends BaseContentPage {

    private ToolsAdapter adapter;
    private GalleryRecyclerView recyclerView;
    /**
     * Taken from the recycler view's CoordinatorLayout params; it is null when no behavior is set
     * there, which resetHeader checks.
     */
    private ScrollViewHeaderBehavior headerBehavior;

    public ToolsPage(BaseGalleryActivity activity) {
        super(activity);
        initToolbarAndRecycler();
        setupRecycler();
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // 20 dp converted to pixels, used for both edges of the EdgeItemDecoration; at a density
        // of 3 this gives 60 px. The SpaceItemDecoration separately gets 2 dp and 0.
        int space = DensityUtil.dpToPx(activity, 20);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(activity, 2), 0));
        recyclerView.addItemDecoration(new EdgeItemDecoration(space, space));

        // The constructor calls this only once, so the adapter is created and set a single time;
        // the guard stops a repeat call from replacing it.
        if (adapter == null) {
            adapter = new ToolsAdapter();
            recyclerView.setAdapter(adapter);
        }
    }

    //工具条容器 + RecyclerView 赋值
    private void initToolbarAndRecycler() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupA.page_tools, null);
        Toolbar toolbar = rootView.findViewById(ResourceIds.toolbar);
        if (toolbar != null) {
            View toolBarView = activity.getLayoutInflater().inflate(ResourceIdsGroupA.toolbar_main, null);
            toolbar.addView(toolBarView, new Toolbar.LayoutParams(-1, -2));

            // toolbarView is the base page's field and is set only when the layout has a toolbar.
            toolbarView = toolBarView.findViewById(ResourceIds.toolbar_content);
            toolBarView.findViewById(ResourceIds.search_button).setOnClickListener(this);
            toolBarView.findViewById(ResourceIds.more_button).setOnClickListener(this);
        }
        recyclerView = rootView.findViewById(ResourceIds.recycler_view);
        // The recycler view must be a direct child of a CoordinatorLayout, or this cast of its
        // layout params fails.
        headerBehavior = (ScrollViewHeaderBehavior) ((CoordinatorLayout.LayoutParams) recyclerView.getLayoutParams()).getBehavior();
        // Also run on each BillingChangeEvent, so the toolbar reflects the current billing state.
        refreshToolbarVisibility();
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
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    @Override
    public List<MenuItem> getMenuItems() {
        List<MenuItem> list = new ArrayList<>();
        list.add(MenuItem.of(StringIds.menu_tools));
        // Menu is rebuilt on each call, so the purchase entry disappears once a purchase has
        // turned ads off.
        if (AppConfig.adEnabled) {
            list.add(MenuItem.of(StringIds.menu_purchase));
        }
        list.add(MenuItem.of(StringIds.menu_common));
        return list;
    }

    @EventHandler
    public void onBillingChange(BillingChangeEvent event) {
        refreshToolbarVisibility();
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The base onClick is not called, so only the search and more buttons are handled here.
        if (v.getId() == ResourceIds.search_button) {
            AndroidUtil.start(activity, SearchActivity.class);
        } else if (v.getId() == ResourceIds.more_button) {
            ((MainActivity) activity).openMainPopup(v);
        }
    }

    class ToolsAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // The count is fixed at 4 to match the four branches in bindItem and onClick; adding a
            // tool means changing all three.
            return 4;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // This cast holds because onCreateViewHolder only ever creates ToolHolder rows.
            ToolHolder toolHolder = (ToolHolder) holder;
            toolHolder.bindItem();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            return new ToolHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupA.item_tool, parent, false));
        }

        private class ToolHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ThemeListener {

            ImageView iconView;
            TextView titleView;
            View cardView;

            ToolHolder(@NonNull View itemView) {
                super(itemView);
                cardView = itemView.findViewById(ResourceIds.card_view);
                // Each holder registers itself while its row is attached, so rows on screen restyle
                // when the theme changes.
                itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        ThemeManager.getInstance().addListener(ToolHolder.this);
                        // Applies the current theme at once on attach, since the theme may have
                        // changed while the row was detached and not registered.
                        onThemeChanged(ThemeManager.getInstance().getTheme());
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // After detaching, the row no longer gets theme callbacks until it is
                        // attached again.
                        ThemeManager.getInstance().removeListener(ToolHolder.this);
                    }
                });
                iconView = itemView.findViewById(ResourceIds.tool_icon);
                titleView = itemView.findViewById(ResourceIds.tool_title);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onThemeChanged(Theme theme) {
                // Only the row background changes with the theme; the icon and title are left as
                // they are.
                this.itemView.setBackgroundResource(theme.isDark() ? DrawableIds.bg_item_dark : DrawableIds.bg_item_light);
            }

            public void bindItem() {
                // Maps positions 0 to 3 to poster, collage, template and freestyle; a position
                // outside that range, such as -1 while unbound, leaves the icon and title
                // unchanged.
                if (getAdapterPosition() == 0) {
                    iconView.setImageResource(DrawableIds.ic_tool_poster);
                    titleView.setText(activity.getString(StringIds.tool_poster));
                } else if (getAdapterPosition() == 1) {
                    iconView.setImageResource(DrawableIds.ic_tool_collage);
                    titleView.setText(activity.getString(StringIds.tool_collage));
                } else if (getAdapterPosition() == 2) {
                    iconView.setImageResource(DrawableIds.ic_tool_template);
                    titleView.setText(activity.getString(StringIds.tool_template));
                } else if (getAdapterPosition() == 3) {
                    iconView.setImageResource(DrawableIds.ic_tool_freestyle);
                    titleView.setText(activity.getString(StringIds.tool_freestyle));
                }
                // The theme is reapplied on every bind, so a recycled row shows the current
                // background.
                this.onThemeChanged(ThemeManager.getInstance().getTheme());
            }

            @Override
            public void onClick(View v) {
                // Uses the same position mapping as bindItem, so row 0 opens the poster editor,
                // which writes to AlbumHelper.collagesPath and reports saves to a CollageListener.
                if (getAdapterPosition() == 0) {
                    PhotoEditorLauncher.startPoster(activity, 2, new PosterParams().setOutputDir(AlbumHelper.collagesPath).setPhotoSaveListener(new CollageSelectActivity.CollageListener()));
                } else if (getAdapterPosition() == 1) {
                    // Each of these three launches is given a new empty list of strings.
                    CollageSelectActivity.openCollage(activity, new ArrayList<String>());
                } else if (getAdapterPosition() == 2) {
                    CollageSelectActivity.openTemplate(activity, null, new ArrayList<String>());
                } else if (getAdapterPosition() == 3) {
                    CollageSelectActivity.openFreestyle(activity, null, new ArrayList<String>());
                }
            }
        }
    }
}
