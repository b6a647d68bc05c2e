/*
 * Builds a sticker picker whose tabs and pager pages share one list: two fixed placeholder groups
 * followed by the groups loaded from ResourceRepository. The constructor wires the tab mediator,
 * shows the placeholder list and starts a load. loadInBackground sorts the repository's sticker
 * groups, and onLoadFinished stores them and rebuilds the list. selectedGroup, updated on each
 * page change, lets a rebuild return to the same page, while pendingGroupName holds a scroll
 * request made before any groups have loaded. Sliding comes from SlidingPanel, and the buttons
 * open the shop or close the panel.
 */
package editor.panel;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.lfj.common.view.viewpager.CustomTabLayout;
import com.lfj.common.view.viewpager.TabPagerMediator;

import dc.AppSettings;

import ic.ResourceRepository;

import je.ResourceState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kc.FileDownloader;
import kc.ResourceConstants;

import qd.ImageLoader;

public class StickerGroupPanel extends SlidingPanel implements View.OnClickListener {
    /**
     * The order here defines page and tab positions: indexes 0 and 1 are the placeholders, and
     * loaded groups start at 2.
     */
    private final List displayedGroups = new ArrayList<>();
    private final List defaultGroups = new ArrayList<>();
    private final CustomTabLayout tabLayout;
    private final ViewPager2 pager;
    private View contentView;
    private ld.StickerGroupPagerAdapter pagerAdapter;
    private TabPagerMediator tabMediator;
    /**
     * Null until a load finishes with data; hasGroup and scrollToGroup treat null as not yet
     * loaded.
     */
    private List customGroups;
    private String pendingGroupName;
    private ResourceBean.GroupBean selectedGroup;

    public StickerGroupPanel(AppCompatActivity activity) {
        super(activity);
        contentView = activity.getLayoutInflater().inflate(ResourceIdsGroupA.stickerGroupPanel, null);
        // Consuming every touch keeps taps on the panel from reaching views behind it.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        contentView.findViewById(ResourceIds.shopButton).setOnClickListener(this);
        contentView.findViewById(ResourceIds.shopButton).setVisibility(AppSettings.getInstance().getConfig().isShopEnabled() ? View.VISIBLE : View.GONE);
        contentView.findViewById(ResourceIds.closeButton).setOnClickListener(this);
        tabLayout = contentView.findViewById(ResourceIds.tabLayout);
        pager = contentView.findViewById(ResourceIds.viewPager);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(final int position) {
                // Remembered so that refreshGroups can return to this group's page after the list
                // is rebuilt.
                selectedGroup = (ResourceBean.GroupBean) displayedGroups.get(position);
            }
        });
        pagerAdapter = new ld.StickerGroupPagerAdapter(this.activity);
        pager.setAdapter(pagerAdapter);
        tabMediator = new TabPagerMediator(tabLayout, pager, new TabPagerMediator.TabViewBinder() {
            @Override
            public int getTabLayoutId() {
                return ResourceIdsGroupA.stickerGroupTab;
            }

            @Override
            public void bindTab(View view, int position) {
                ImageView imageView = view.findViewById(ResourceIds.tabIcon);
                if (position == 0) {
                    ImageLoader.clear(StickerGroupPanel.this.activity, imageView);
                    imageView.setImageResource(DrawableIds.customGroupIcon);
                } else if (position == 1) {
                    ImageLoader.loadResource(StickerGroupPanel.this.activity, DrawableIds.defaultGroupIcon, imageView);
                } else {
                    ResourceBean.GroupBean groupBean = (ResourceBean.GroupBean) displayedGroups.get(position);
                    String path = ResourceConstants.GROUP_ICON_DIR + groupBean.getGroup_bg_url().hashCode();
                    if (new File(path).exists()) {
                        ImageLoader.loadFile(StickerGroupPanel.this.activity, path, imageView);
                    } else {
                        ImageLoader.loadUrl(StickerGroupPanel.this.activity, ResourceConstants.SERVER_URL + groupBean.getGroup_bg_url(), imageView);
                        FileDownloader.download(ResourceConstants.SERVER_URL + groupBean.getGroup_bg_url(), path, true, null);
                    }
                }
            }
        });
        tabMediator.attach();
        ResourceBean.GroupBean custom = new ResourceBean.GroupBean();
        custom.setGroup_name("custom");
        defaultGroups.add(custom);
        ResourceBean.GroupBean def = new ResourceBean.GroupBean();
        def.setGroup_name("default");
        defaultGroups.add(def);
        // The panel starts on the default page, position 1, until the user picks another.
        selectedGroup = def;
        refreshGroups();
        refreshStickers();
        ResourceRepository.requestUpdate();
    }

    /**
     * Rebuilds the list in place and hands it to the adapter. It then restores the selected
     * group's page, or, once loaded groups exist, applies and clears a pending scroll instead.
     */
    public void refreshGroups() {
        displayedGroups.clear();
        displayedGroups.addAll(defaultGroups);
        if (customGroups != null) {
            displayedGroups.addAll(customGroups);
        }
        pagerAdapter.setGroups(displayedGroups);
        if (TextUtils.isEmpty(pendingGroupName) || customGroups == null) {
            pager.setCurrentItem(displayedGroups.indexOf(selectedGroup), false);
        } else {
            scrollToGroup(pendingGroupName);
            pendingGroupName = null;
        }
    }

    /**
     * Matches by exact name among loaded groups only, so the placeholders never match.
     */
    public boolean hasGroup(String groupName) {
        if (customGroups == null) {
            return false;
        }
        for (ResourceBean.GroupBean customGroup : (List<ResourceBean.GroupBean>) customGroups) {
            if (customGroup.getGroup_name().equals(groupName)) {
                return true;
            }
        }
        return false;
    }

    public void refreshCustomItem() {
        // Requests a partial rebind of page 0 with the payload "state"; refreshDefaultItem does
        // the same for page 1.
        pagerAdapter.notifyItemChanged(0, "state");
    }

    public void refreshStickers() {
        load();
    }

    public void refreshDefaultItem() {
        pagerAdapter.notifyItemChanged(1, "state");
    }

    /**
     * Before groups load, the name is stored and applied by the next refreshGroups. The page is
     * offset by the two placeholders, so the loaded group at index 2 lands on page 4. The jump is
     * posted so that it runs after the adapter update, and an unknown name leaves the page
     * unchanged.
     */
    public void scrollToGroup(String groupName) {
        if (customGroups == null) {
            pendingGroupName = groupName;
            return;
        }
        for (ResourceBean.GroupBean customGroup : (List<ResourceBean.GroupBean>) customGroups) {
            if (customGroup.getGroup_name().equals(groupName)) {
                int position = defaultGroups.size() + customGroups.indexOf(customGroup);
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        pager.setCurrentItem(position, false);
                    }
                });
                break;
            }
        }
    }

    /**
     * add must be true only while contentView is not yet in the container, since adding a view
     * that already has a parent throws; otherwise the view is brought to the front.
     */
    public void showPanel(boolean show, boolean add) {
        super.setPanelShown(show);
        if (add) {
            container.addView(contentView);
        } else {
            container.bringChildToFront(contentView);
        }
    }

    @Override
    protected Object loadInBackground(Object param) {
        ResourceBean resourceBean = ResourceRepository.getResourceBean();
        // A missing bean yields null, which leaves only the placeholder tabs.
        if (resourceBean != null) {
            List groupBeans = resourceBean.getStickers();
            // Sorts the repository's list in place: downloaded groups come first, newest folder
            // first, and the rest keep their order because the sort is stable. For example,
            // downloaded A modified at 200, downloaded B at 100 and undownloaded C end up as A, B,
            // C.
            Collections.sort(groupBeans, new Comparator<ResourceBean.GroupBean>() {
                @Override
                public int compare(ResourceBean.GroupBean o1, ResourceBean.GroupBean o2) {
                    boolean isDownloaded1 = ResourceState.isDownloaded(o1);
                    boolean isDownloaded2 = ResourceState.isDownloaded(o2);
                    if (isDownloaded1 && isDownloaded2) {
                        File file1 = new File(ResourceConstants.STICKER_DIR + o1.getGroup_name());
                        File file2 = new File(ResourceConstants.STICKER_DIR + o2.getGroup_name());
                        return Long.compare(file2.lastModified(), file1.lastModified());
                    } else if (isDownloaded1) {
                        return -1;
                    } else {
                        return isDownloaded2 ? 1 : 0;
                    }
                }
            });
            return groupBeans;
        }
        return null;
    }

    @Override
    protected void onLoadFinished(Object oldVa, Object newVal) {
        // A null value drops the loaded groups, so only the placeholders remain.
        customGroups = (List) newVal;
        refreshGroups();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == ResourceIds.shopButton) {
            // Each host type passes a different first argument; any other host opens nothing.
            if (activity instanceof PhotoEditorActivity) {
                ShopActivity.start(activity, 0, 1, false, 33);
            } else if (activity instanceof CollageActivity) {
                ShopActivity.start(activity, 1, 1, false, 33);
            } else if (activity instanceof FreestyleActivity) {
                ShopActivity.start(activity, 2, 1, false, 33);
            } else if (activity instanceof TemplateActivity) {
                ShopActivity.start(activity, 5, 1, false, 33);
            }
        } else if (id == ResourceIds.closeButton) {
            dismiss(true);
        }
    }
}
