/*
 * Lets the user walk a stack of nested group directories and move groups into a destination
 * through DataManager.moveToGroup on a background executor, posting a GroupChangedEvent when
 * something moved. The launch helper sets the mode: start passes the target group in the intent,
 * while startForResult passes the list through TempStore under the key operation_type and asks for
 * a result with request code 8. initViews reads the intent and TempStore, rebuilds the directory
 * stack, adds the toolbar header and then builds the GridGroupPage. pushGroup and popGroup change
 * the stack and point the page at its new top. The stack survives recreation through TempStore,
 * and finish drops that entry.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.resources2.StringResourceIds;

import app.gallery.AppConfig;

import app.gallery.db.DataManager;

import event.GroupChangedEvent;
import app.model.MainThreadEventBus;

import app.imageload.ImageLoader;

import app.gallery.page.GridGroupPage;

import app.resources.DrawableIds;
import res.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGroupActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;

import util.TempStore;
import util.ToastUtils;

import executor.AppExecutors;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for choosing a target group while walking a stack of nested group directories.
 * operationType 1 (from start) moves the adapter's selected items into targetGroup. operationType
 * 2 (from startForResult) moves the list handed over through TempStore into the directory
 * currently shown.
 */
public class GroupOperationActivity extends BaseGroupActivity implements View.OnClickListener {
    /**
     * Destination for type 1; it stays null when launched through startForResult, which puts no
     * group_entity extra.
     */
    private GroupEntity targetGroup;
    private TextView titleView;
    private ImageView confirmIcon;
    private TextView addButton;
    private TextView confirmButton;
    /**
     * 1 or 2; it decides which header is set up, what the page is fed and which click branch runs.
     */
    private int operationType;
    /**
     * Groups to move in type 2, put into TempStore by startForResult; when null or empty,
     * setupHeader finishes the screen.
     */
    private List selectedList;

    /**
     * Launches type 1 with the target group and data type as extras and asks for no result.
     */
    public static void start(BaseActivity activity, GroupEntity groupEntity, int groupType) {
        Intent intent = new Intent(activity, GroupOperationActivity.class);
        intent.putExtra("group_entity", groupEntity);
        intent.putExtra("data_type", groupType);
        intent.putExtra("operation_type", 1);
        activity.startActivity(intent);
    }

    /**
     * The list goes through TempStore rather than the intent, so its entries need not be parceled;
     * request code 8 is one of the codes MainActivity.onActivityResult reacts to.
     */
    public static void startForResult(BaseActivity baseActivity, List list) {
        Intent intent = new Intent(baseActivity, GroupOperationActivity.class);
        intent.putExtra("operation_type", 2);
        TempStore.put("operation_type", list);
        baseActivity.startActivityForResult(intent, 8);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        targetGroup = getIntent().getParcelableExtra("group_entity");
        dataType = getIntent().getIntExtra("data_type", AppConfig.DEFAULT_DATA_TYPE);
        // A missing extra falls back to type 2.
        operationType = getIntent().getIntExtra("operation_type", 2);
        // Same key that startForResult writes under.
        selectedList = (List) TempStore.get("operation_type", false);
        // On a fresh start the stack holds only a root directory built from group id 1 and named
        // with the root string; after recreation the current group comes from the bundle and the
        // stack from TempStore, or an empty list if TempStore no longer has it.
        if (savedInstanceState == null) {
            GroupEntity bucket = new GroupEntity(1);
            bucket.setBucketName(getString(StringIds.root_group_name));
            currentGroup = new GroupDirectory(bucket);
            groupStack.clear();
            groupStack.add(currentGroup);
        } else {
            currentGroup = savedInstanceState.getParcelable("save_data_current_group");
            groupStack = (ArrayList) TempStore.get("save_data_group_list", true);
            if (groupStack == null) {
                groupStack = new ArrayList();
            }
        }

        // Inflated without a parent and then added to the toolbar, filling it in both directions.
        View header = getLayoutInflater().inflate(LayoutIds.group_operation_header, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        toolbar.addView(header, params);
        titleView =  header.findViewById(ResourceIds.header_title);
        confirmIcon =  header.findViewById(ResourceIds.header_confirm);
        confirmIcon.setOnClickListener(this);
        addButton =  header.findViewById(ResourceIds.header_add);
        addButton.setOnClickListener(this);
        confirmButton =  findViewById(ResourceIds.selection_confirm);
        confirmButton.setOnClickListener(this);
        // setupHeader runs first, so a type 2 launch with nothing selected calls finish before the
        // page exists; createAdapter still runs afterwards.
        setupHeader();
        createAdapter();
    }

    /**
     * Only type 2 shows the selection panel. Its cover is the first selected entry that is an
     * album, or else the first cover album with a non-empty path of a non-album entry. For
     * example, for a group with no usable covers followed by album B, the cover is B.
     */
    private void setupHeader() {
        if (operationType == 2) {
            findViewById(ResourceIds.selection_panel).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.selection_close).setOnClickListener(this);
            if (selectedList != null && !selectedList.isEmpty()) {
                ImageView iconView =  findViewById(ResourceIds.selection_cover);
                GroupEntity coverEntity = null;
                for (GroupEntity group : (List<GroupEntity>)selectedList) {
                    if (group.isAlbum()) {
                        coverEntity = group;
                        break;
                    } else {
                        for (GroupEntity child : group.getCoverAlbumList()) {
                            if (!TextUtils.isEmpty(child.getPath())) {
                                coverEntity = child;
                                break;
                            }
                        }
                        if (coverEntity != null) {
                            break;
                        }
                    }
                }
                // An album picked directly may still have an empty path, so the path is checked
                // again before loading; without one the default cover drawable is used.
                if (coverEntity != null && !TextUtils.isEmpty(coverEntity.getPath())) {
                    ImageLoader.loadGroupThumbCached(this, coverEntity, iconView);
                } else {
                    iconView.setImageResource(DrawableIds.default_group_cover);
                }
                TextView textView =  findViewById(ResourceIds.selection_count);
                int size = selectedList.size();
                // One selected uses the singular string and two or more use the plural; both
                // receive the count.
                textView.setText(getString(size > 1 ? StringIds.selected_groups_many : StringIds.selected_groups_one, size));
            } else {
                finish();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_group_operation;
    }

    /**
     * With 0 selected the title shows targetGroup's name and hides the confirm icon. This needs
     * targetGroup, which only type 1 supplies.
     */
    public void updateTitle(int selectCount) {
        if (selectCount == 0) {
            titleView.setText(getString(StringIds.group_title, targetGroup.getBucketName()));
            confirmIcon.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(StringIds.selected_count, selectCount));
            confirmIcon.setVisibility(View.VISIBLE);
        }
    }

    public void showBucketTitle(boolean bucketTitle) {
        titleView.setText(getString(StringIds.group_title, targetGroup.getBucketName()));
    }

    /**
     * With the stack entry dropped on finish, only a recreation finds it in TempStore, because
     * onSaveInstanceState puts it back.
     */
    @Override
    public void finish() {
        TempStore.remove("save_data_group_list");
        super.finish();
    }

    /**
     * Type 1 mirrors the selection count in the title. Type 2 disables the confirm button, dimmed
     * to 0.4 alpha, when the shown directory's group id equals the parent id of the first selected
     * entry, since the items already sit there. With no selection the parent id stays 0.
     */
    public void updateButtons() {
        if (operationType == 1) {
            updateTitle(listController.getSelectedGroups().size());
        } else if (operationType == 2) {
            // The add button shows while the stack holds up to 4 directories and hides at 5.
            addButton.setVisibility(groupStack.size() < 5 ? View.VISIBLE : View.GONE);
            int parentId = 0;
            if (selectedList != null && !selectedList.isEmpty()) {
                GroupEntity first = (GroupEntity) selectedList.get(0);
                parentId = first.getParentId();
            }

            if (currentGroup.getEntity().getGroupId() == parentId) {
                titleView.setText(StringIds.already_in_group);
                confirmButton.setEnabled(false);
                confirmButton.setAlpha(0.4f);
            } else {
                titleView.setText(getString(StringIds.move_to_group, currentGroup.getEntity().getBucketName()));
                confirmButton.setEnabled(true);
                confirmButton.setAlpha(1f);
            }
        }
    }

    /**
     * Entering the directory already shown is ignored, as judged by GroupDirectory.equals;
     * otherwise the page saves its scroll position before the new directory is pushed and shown.
     */
    public void pushGroup(GroupEntity entity) {
        GroupDirectory newDir = new GroupDirectory(entity);
        if (!currentGroup.equals(newDir)) {
            this.listController.savePosition();
            this.currentGroup = newDir;
            groupStack.add(currentGroup);
            listController.setDirectory(currentGroup);
        }
    }

    /**
     * Needs at least two entries; onBackPressed calls it only when the stack is larger than one,
     * so the root stays.
     */
    public void popGroup() {
        groupStack.remove(groupStack.size() - 1);
        currentGroup = groupStack.get(groupStack.size() - 1);
        this.listController.setDirectory(currentGroup);
    }

    /**
     * Any earlier page is detached before it is replaced. Type 1 feeds only targetGroup; type 2
     * feeds the selection list.
     */
    public void createAdapter() {
        if (listController != null) {
            listController.detach();
        }
        this.listController = new GridGroupPage(this, currentGroup, operationType, dataType);
        if (operationType == 1) {
            List list = new ArrayList();
            list.add(targetGroup);
            listController.updateItems(list);
        } else if (operationType == 2) {
            listController.updateItems(selectedList);
        }
        listController.attach(contentLayout);
    }

    @Override
    public void onBackPressed() {
        // With one directory or none left, back leaves the screen.
        if (groupStack.isEmpty() || groupStack.size() <= 1) {
            super.onBackPressed();
        } else {
            popGroup();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.header_confirm) {
            // The selection is read and the move runs on the background thread, and finish is
            // posted back to the UI thread. A move count of 0 counts as failure and keeps the
            // screen open.
            AppExecutors.getBackgroundExecutor().execute(() -> {
                List selectedItems = listController.getSelectedGroups();
                if (DataManager.getInstance().moveToGroup(selectedItems, targetGroup) > 0) {
                    MainThreadEventBus.getInstance().post(new GroupChangedEvent());
                    ToastUtils.showToast(this, StringResourceIds.errorResId);
                    runOnUiThread(this::finish);
                } else {
                    ToastUtils.showToast(this, StringResourceIds.titleResId);
                }
            });
        } else if (v.getId() == ResourceIds.header_add) {
            // The new group is created under the directory shown, and setGroupEntity is passed as
            // the callback for the result.
            startGroupDialog(currentGroup.getEntity(), null, this::setGroupEntity);
        } else if (v.getId() == ResourceIds.selection_close) {
            // Closing the panel also reports RESULT_OK, so MainActivity leaves its selection mode
            // just as after a move.
            setResult(Activity.RESULT_OK);
            finish();
        } else if (v.getId() == ResourceIds.selection_confirm && selectedList != null) {
            // Type 2 moves into the directory currently shown, not into targetGroup, and returns
            // RESULT_OK only when something moved.
            AppExecutors.getBackgroundExecutor().execute(() -> {
                if (DataManager.getInstance().moveToGroup(selectedList, currentGroup.getEntity()) > 0) {
                    ToastUtils.showToast(this, StringResourceIds.errorResId);
                    MainThreadEventBus.getInstance().post(new GroupChangedEvent());
                    runOnUiThread(() -> {
                        setResult(Activity.RESULT_OK);
                        finish();
                    });
                } else {
                    ToastUtils.showToast(this, StringResourceIds.titleResId);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Together with createAdapter, this detaches every GridGroupPage either when it is
        // replaced or when the screen goes away.
        if (listController != null) {
            listController.detach();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The stack goes through TempStore rather than the bundle; only the current directory is
        // parceled.
        TempStore.put("save_data_group_list", groupStack);
        outState.putParcelable("save_data_current_group", currentGroup);
        super.onSaveInstanceState(outState);
    }
}
