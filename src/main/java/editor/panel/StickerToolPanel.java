/*
 * Hosts four sticker tool panels in a pager that cannot be swiped, switching pages from four tab
 * icons. Each tab tap first fully reveals the sliding panel through setPanelShown(false), then
 * shows that page and highlights its tab. Every click also closes the option panel's sub-panel,
 * and dismissing clears the tab highlight. The sticker view passed in is shared with the tool
 * panels and has its selection cleared when the panel is closed.
 */
package editor.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import nd.AdjustToolPanel;

import yb.PanelPagerAdapter;

public class StickerToolPanel extends SlidingPanel implements View.OnClickListener {
    private StickerView stickerView;
    private View panelView;
    /**
     * This order fixes the pager pages (0 basic, 1 font, 2 option, 3 adjust), and the tab handlers
     * rely on it.
     */
    private List toolPanels;
    private nd.BasicToolPanel basicToolPanel;
    private nd.FontToolPanel fontToolPanel;
    private nd.OptionToolPanel optionToolPanel;
    private AdjustToolPanel adjustToolPanel;
    private NoScrollViewPager toolPager;
    private ImageView firstTab;
    private ImageView secondTab;
    private ImageView thirdTab;
    private ImageView fourthTab;
    private View selectedTab;

    public StickerToolPanel(AppCompatActivity activity, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
        panelView = activity.getLayoutInflater().inflate(ResourceIdsGroupA.stickerToolPanel, null);
        // Consuming every touch keeps touches on the panel from reaching views underneath.
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        panelView.findViewById(ResourceIds.actionButton).setOnClickListener(this);
        panelView.findViewById(ResourceIds.closeButton).setOnClickListener(this);
        firstTab = panelView.findViewById(ResourceIds.firstTab);
        secondTab = panelView.findViewById(ResourceIds.secondTab);
        thirdTab = panelView.findViewById(ResourceIds.thirdTab);
        fourthTab = panelView.findViewById(ResourceIds.fourthTab);
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        fourthTab.setOnClickListener(this);
        toolPager = (NoScrollViewPager) panelView.findViewById(ResourceIds.toolPager);
        // With swiping off, pages change only through the tabs or showSecondTab.
        toolPager.setScrollEnabled(false);
        toolPanels = new ArrayList<>();
        basicToolPanel = new nd.BasicToolPanel(this.activity, this, stickerView, true);
        fontToolPanel = new nd.FontToolPanel(this.activity, this, stickerView, true);
        optionToolPanel = new nd.OptionToolPanel(this.activity, this, stickerView, true);
        adjustToolPanel = new AdjustToolPanel(this.activity, stickerView, true);
        toolPanels.add(basicToolPanel);
        toolPanels.add(fontToolPanel);
        toolPanels.add(optionToolPanel);
        toolPanels.add(adjustToolPanel);
        toolPager.setAdapter(new PanelPagerAdapter(this.activity, toolPanels));
    }

    /**
     * A null tab only removes the highlight. selectedTab still refers to the old view, which is
     * deselected again on the next call.
     */
    private void setSelectedTab(View tab) {
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        if (tab != null) {
            selectedTab = tab;
            selectedTab.setSelected(true);
        }
    }

    public void dismissSubPanels() {
        basicToolPanel.dismiss();
        fontToolPanel.dismiss();
        optionToolPanel.dismiss();
        adjustToolPanel.dismiss();
    }

    public void dismissAdjustPanel() {
        adjustToolPanel.dismiss();
    }

    public void setSubPanelIndex(int subindex) {
        optionToolPanel.setSubPanelIndex(subindex);
    }

    /**
     * add must be true only for the first attach, since adding a view that already has a parent
     * throws.
     */
    public void showPanel(boolean show, boolean add) {
        super.setPanelShown(show);
        if (add) {
            container.addView(panelView);
        } else {
            container.bringChildToFront(panelView);
        }
    }

    /**
     * Works like tapping the second tab, except that the option sub-panel is not closed first.
     */
    public void showSecondTab() {
        setPanelShown(false);
        toolPager.setCurrentItem(1, false);
        setSelectedTab(secondTab);
    }

    public void applyFont(FontEntity fontEntity) {
        fontToolPanel.setFont(fontEntity);
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, including tab switches and close.
        optionToolPanel.closeSubPanel();
        final int id = v.getId();
        if (id == ResourceIds.actionButton) {
            if (activity instanceof PhotoEditorActivity) {
                ((PhotoEditorActivity) activity).onToolPanelAction();
            } else if (activity instanceof CollageActivity) {
                ((CollageActivity) activity).onToolPanelAction();
            } else if (activity instanceof FreestyleActivity) {
                ((FreestyleActivity) activity).onToolPanelAction();
            } else if (activity instanceof TemplateActivity) {
                ((TemplateActivity) activity).onToolPanelAction();
            }
        } else if (id == ResourceIds.firstTab) {
            // False removes the peek clip and animates to margin 0, so the chosen tool is fully
            // visible.
            setPanelShown(false);
            toolPager.setCurrentItem(0, false);
            setSelectedTab(firstTab);
        } else if (id == ResourceIds.secondTab) {
            setPanelShown(false);
            toolPager.setCurrentItem(1, false);
            setSelectedTab(secondTab);
        } else if (id == ResourceIds.thirdTab) {
            setPanelShown(false);
            toolPager.setCurrentItem(2, false);
            setSelectedTab(thirdTab);
        } else if (id == ResourceIds.fourthTab) {
            setPanelShown(false);
            toolPager.setCurrentItem(3, false);
            setSelectedTab(fourthTab);
            dismissAdjustPanel();
        } else if (id == ResourceIds.closeButton) {
            // Clears the sticker selection and redraws, so no selection is drawn once the panel
            // slides away.
            stickerView.setSelectedSticker(null);
            stickerView.invalidate();
            dismiss(true);
        }
    }

    @Override
    public void dismiss(boolean animated) {
        super.dismiss(animated);
        setSelectedTab(null);
        optionToolPanel.closeSubPanel();
    }
}
