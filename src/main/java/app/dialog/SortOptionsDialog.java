/*
 * Lets the user pick a sort type from 1 to 6. Outside mode 0 the user can also pick ascending or
 * descending order and whether the sort applies only to one group. createContentView loads the
 * starting state from AppSettings or from the group's own sort fields, and onClick changes
 * sortType, descending and grouped and redraws through refreshSelection. The confirm view writes
 * changes back and posts an EmptyHolderFirst event on MainThreadEventBus, and group changes are
 * saved through BucketRepository on a background executor.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.model.MainThreadEventBus;
import app.model.EmptyHolderFirst;

import com.prisario.gallery.entity.GroupEntity;

import app.resources.ResourceIdsGroupA;
import app.resources.ResourceIds;

import base.BaseDialog;

import app.gallery.AppSettings;
import executor.AppExecutors;
import repository.BucketRepository;
import ui.theme.ThemeManager;

public class SortOptionsDialog extends BaseDialog implements View.OnClickListener {

    private final int mode;
    /**
     * Sort choice from 1 to 6, and any value outside that range leaves every sort option unmarked.
     */
    private int sortType;
    private ImageView sortOptionOne;
    private ImageView sortOptionTwo;
    private ImageView sortOptionThree;
    private ImageView sortOptionFour;
    private ImageView sortOptionFive;
    private ImageView sortOptionSix;
    private ImageView ascendingButton;
    private ImageView descendingButton;
    /**
     * The order and per-group flags stay false in mode 0, where their controls are hidden.
     */
    private boolean descending;
    private ImageView groupButton;
    private boolean grouped;
    /**
     * Null when the two-argument constructor is used, and createContentView then hides the group
     * controls.
     */
    private GroupEntity group;

    public SortOptionsDialog(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    public SortOptionsDialog(Context context, GroupEntity group, int mode) {
        this(context, mode);
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == ResourceIds.Aj) {
            sortType = 1;
            refreshSelection();
        } else if (id == ResourceIds.Fj) {
            sortType = 2;
            refreshSelection();
        } else if (id == ResourceIds.Jj) {
            sortType = 3;
            refreshSelection();
        } else if (id == ResourceIds.yj) {
            sortType = 4;
            refreshSelection();
        } else if (id == ResourceIds.sj) {
            sortType = 5;
            refreshSelection();
        } else if (id == ResourceIds.Hj) {
            sortType = 6;
            refreshSelection();
        } else if (id == ResourceIds.jj) {
            descending = false;
            refreshSelection();
        } else if (id == ResourceIds.wj) {
            descending = true;
            refreshSelection();
        } else if (id == ResourceIds.Id) {
            // The group view toggles, while the sort and order views each set a fixed value.
            grouped = !grouped;
            refreshSelection();
        } else if (id == ResourceIds.o4) {
            // Mode 0 saves only the sort type and posts the event only when it changed.
            if (mode == 0) {
                if (AppSettings.getInstance().getPrivateSortType() != sortType) {
                    AppSettings.getInstance().setPrivateSortType(sortType);
                    MainThreadEventBus.getInstance().post(EmptyHolderFirst.create());
                }
            } else {
                if (grouped) {
                    // Saves the group only when its type or order differs. The repository write
                    // and the event run in one background task, so the event is posted after the
                    // save.
                    if (sortType != group.getImageSortType() || descending != group.isImageSortDesc()) {
                        group.setImageSortType(sortType);
                        group.setImageSortDesc(descending);
                        AppExecutors.background().execute(() -> {
                            BucketRepository.getInstance().updateGroup(group);
                            MainThreadEventBus.getInstance().post(EmptyHolderFirst.create());
                        });
                    }
                } else {
                    // Turning the group sort off resets a group that had its own sort (type above
                    // 0) to type 0 and ascending, which createContentView treats as no group sort.
                    // For example, a group at type 3, descending, becomes 0, ascending. refresh
                    // records whether anything changed so the grid-wide settings below lead to at
                    // most one post from here, besides the one the background save posts.
                    boolean refresh = false;
                    if (group != null && group.getImageSortType() > 0) {
                        group.setImageSortType(0);
                        group.setImageSortDesc(false);
                        AppExecutors.background().execute(() -> {
                            BucketRepository.getInstance().updateGroup(group);
                            MainThreadEventBus.getInstance().post(EmptyHolderFirst.create());
                        });
                        refresh = true;
                    }
                    // The reverse flag can only be toggled, so it is flipped only when it differs
                    // from descending, which leaves it equal to descending afterwards.
                    if (AppSettings.getInstance().isPrivacyGridSortReverse() != descending) {
                        AppSettings.getInstance().togglePrivacyGridSortReverse();
                        refresh = true;
                    }
                    if (AppSettings.getInstance().getPrivateGridSortType() != sortType) {
                        refresh = true;
                        AppSettings.getInstance().setPrivateGridSortType(sortType);
                    }
                    if (refresh) {
                        MainThreadEventBus.getInstance().post(EmptyHolderFirst.create());
                    }
                }
            }
            dismiss();
        } else if (id == ResourceIds.n4) {
            dismiss();
        }
    }

    /**
     * Clears the six sort marks, gives the ascending and descending buttons opposite states,
     * matches the group button to grouped, then marks the option for sortType. For example,
     * sortType 2 with descending true marks sortOptionTwo and descendingButton.
     */
    private void refreshSelection() {
        sortOptionOne.setSelected(false);
        sortOptionTwo.setSelected(false);
        sortOptionThree.setSelected(false);
        sortOptionFour.setSelected(false);
        sortOptionFive.setSelected(false);
        sortOptionSix.setSelected(false);
        ascendingButton.setSelected(!descending);
        descendingButton.setSelected(descending);
        groupButton.setSelected(grouped);
        switch (sortType) {
            case 1:
                sortOptionOne.setSelected(true);
                break;
            case 2:
                sortOptionTwo.setSelected(true);
                break;
            case 3:
                sortOptionThree.setSelected(true);
                break;
            case 4:
                sortOptionFour.setSelected(true);
                break;
            case 5:
                sortOptionFive.setSelected(true);
                break;
            case 6:
                sortOptionSix.setSelected(true);
                break;
        }
    }

    @Override
    protected boolean hasCustomBackground() {
        return true;
    }

    @Override
    protected Drawable createBackground() {
        return DialogHelper.createDialogBackground(ThemeManager.getInstance().getCurrentTheme().getDialogBackgroundColor());
    }

    @Override
    protected View createContentView() {
        View rootView = LayoutInflater.from(context).inflate(ResourceIdsGroupA.f1, null);
        // Mode 0 keeps only the first two sort choices, hides the order and group controls, and
        // starts from the private sort type.
        if (mode == 0) {
            sortType = AppSettings.getInstance().getPrivateSortType();
            rootView.findViewById(ResourceIds.Jj).setVisibility(View.GONE);
            rootView.findViewById(ResourceIds.yj).setVisibility(View.GONE);
            rootView.findViewById(ResourceIds.sj).setVisibility(View.GONE);
            rootView.findViewById(ResourceIds.Hj).setVisibility(View.GONE);
            rootView.findViewById(ResourceIds.ij).setVisibility(View.GONE);
            rootView.findViewById(ResourceIds.jj).setVisibility(View.GONE);
            rootView.findViewById(ResourceIds.wj).setVisibility(View.GONE);
            rootView.findViewById(ResourceIds.Hd).setVisibility(View.GONE);
            rootView.findViewById(ResourceIds.Id).setVisibility(View.GONE);
        } else {
            if (group == null) {
                rootView.findViewById(ResourceIds.Hd).setVisibility(View.GONE);
                rootView.findViewById(ResourceIds.Id).setVisibility(View.GONE);
            }
            // A group with a sort type above 0 has its own sort, so the dialog opens with the
            // group toggle on and shows the group's type and order. For example, type 5 descending
            // opens with option five and the descending button marked. Otherwise the grid-wide
            // type and reverse flag are used.
            if (group != null && group.getImageSortType() > 0) {
                grouped = true;
                sortType = group.getImageSortType();
                descending = group.isImageSortDesc();
            } else {
                sortType = AppSettings.getInstance().getPrivateGridSortType();
                descending = AppSettings.getInstance().isPrivacyGridSortReverse();
            }
        }
        // Listeners are set on every choice, hidden ones included, and views that are gone receive
        // no clicks.
        rootView.findViewById(ResourceIds.Aj).setOnClickListener(this);
        rootView.findViewById(ResourceIds.Fj).setOnClickListener(this);
        rootView.findViewById(ResourceIds.Jj).setOnClickListener(this);
        rootView.findViewById(ResourceIds.yj).setOnClickListener(this);
        rootView.findViewById(ResourceIds.sj).setOnClickListener(this);
        rootView.findViewById(ResourceIds.Hj).setOnClickListener(this);
        rootView.findViewById(ResourceIds.jj).setOnClickListener(this);
        rootView.findViewById(ResourceIds.wj).setOnClickListener(this);
        rootView.findViewById(ResourceIds.Id).setOnClickListener(this);
        rootView.findViewById(ResourceIds.o4).setOnClickListener(this);
        rootView.findViewById(ResourceIds.n4).setOnClickListener(this);
        // All mark views are found before refreshSelection runs, because it touches each of them.
        sortOptionOne = rootView.findViewById(ResourceIds.zj);
        sortOptionTwo = rootView.findViewById(ResourceIds.Ej);
        sortOptionThree = rootView.findViewById(ResourceIds.Ij);
        sortOptionFour = rootView.findViewById(ResourceIds.xj);
        sortOptionFive = rootView.findViewById(ResourceIds.rj);
        sortOptionSix = rootView.findViewById(ResourceIds.Gj);
        ascendingButton = rootView.findViewById(ResourceIds.hj);
        descendingButton = rootView.findViewById(ResourceIds.vj);
        groupButton = rootView.findViewById(ResourceIds.Gd);
        refreshSelection();
        return rootView;
    }

}
