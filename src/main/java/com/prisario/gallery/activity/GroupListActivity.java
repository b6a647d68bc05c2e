/*
 * An activity that shows the contents of one group as a grid and lets the user step into nested
 * groups and back out again. The directories visited are kept in groupStack, and currentGroup is
 * always its top entry. The inherited listController, a GridGroupPage, owns the items and the
 * selection that every action reads. Title-bar and popup menu picks arrive in onMenuItemClick, and
 * ids it does not handle fall through to handleMenuAction. Database reads run on a background
 * executor and post their results back with runOnUiThread. The stack and current group are saved
 * in onSaveInstanceState and restored in initViews.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import app.gallery.AppConfig;
import app.gallery.ImageOperations;
import app.gallery.PrivacyState;
import app.gallery.db.DataManager;
import app.gallery.page.GridGroupPage;
import app.album.AdHelper;
import app.album.AlbumHelper;
import app.album.ImageSelection;
import app.dialog.CreateFolderDialog;
import app.dialog.DialogHelper;
import app.dialog.ImageSortDialog;
import event.GroupChangedEvent;
import app.model.MainThreadEventBus;
import resources.R;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGroupActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;

import util.ColorUtil;
import util.ToastUtils;

import executor.AppExecutors;

import skin.ThemeColors;

import ui.theme.Theme;

import menu.CoverMenuPopup;
import menu.GroupMenuPopup;
import menu.MenuItem;
import menu.SelectionMenuPopup;
import menu.TaskManager;
import menu.MenuItemFactory;

import privacy.EncryptHelper;
import app.gallery.PrivacyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupListActivity extends BaseGroupActivity implements View.OnClickListener, TaskManager.TaskListener {

    /**
     * Child 0 is the normal header and child 1 is the edit-mode header, as switched by
     * setEditMode.
     */
    private ViewFlipper viewFlipper;
    protected ImageView selectAllView, backButton;
    private TextView titleText, subtitleText, countText;
    /**
     * Holds the last GroupMenuPopup opened from the title button, so that resetAdapter can dismiss
     * it before replacing the controller.
     */
    private TaskManager popupMenu;

    /**
     * Joins the group and image phrases with a comma only when both are present. With 2 groups and
     * 0 images, the image phrase is empty and only the group phrase is returned. With both counts
     * at zero the result is empty, and updateCount then hides the subtitle.
     */
    private String buildCountText(int groupCount, int imageCount) {
        String groupText = formatCount(groupCount, R.string.group_count, R.string.group_count_one);
        String imageText = formatCount(imageCount, R.string.image_count, R.string.image_count_one);

        if (groupCount > 0 && imageCount > 0) {
            return groupText + ", " + imageText;
        }
        return groupText + imageText;
    }

    /**
     * Zero yields an empty string so the caller can drop the phrase, 1 uses the singular resource
     * and any other count uses the plural. The count is passed as the format argument.
     */
    private String formatCount(int count, int pluralRes, int singleRes) {
        if (count == 0) {
            return "";
        } else if (count == 1) {
            return getString(singleRes, count);
        } else {
            return getString(pluralRes, count);
        }
    }

    /**
     * Scans the current selection once. Delete is disabled if any selected entry is a group.
     * Rename is disabled for a special album or for more than one selection. With nothing
     * selected, both buttons are enabled. Disabled buttons are dimmed to 0.3 alpha.
     */
    private void updateButtonStates() {
        List<GroupEntity> selectedItems = listController.getSelectedGroups();

        boolean hasGroup = false;
        boolean hasSpecialAlbum = false;

        for (GroupEntity entity : selectedItems) {
            if (entity.isGroup()) {
                hasGroup = true;
            }
            if (AlbumHelper.isSpecialAlbum(entity)) {
                hasSpecialAlbum = true;
            }
        }

        // Delete button
        if (hasGroup) {
            hideLayout.findViewById(R.id.delete_btn).setEnabled(false);
            hideLayout.findViewById(R.id.delete_btn).setAlpha(0.3f);
        } else {
            hideLayout.findViewById(R.id.delete_btn).setEnabled(true);
            hideLayout.findViewById(R.id.delete_btn).setAlpha(1.0f);
        }

        // Rename button
        if (hasSpecialAlbum || selectedItems.size() > 1) {
            hideLayout.findViewById(R.id.rename_btn).setEnabled(false);
            hideLayout.findViewById(R.id.rename_btn).setAlpha(0.3f);
        } else {
            hideLayout.findViewById(R.id.rename_btn).setEnabled(true);
            hideLayout.findViewById(R.id.rename_btn).setAlpha(1.0f);
        }
    }

    private void handleMenuAction(MenuItem menuItem, View view) {
        // A copy is taken so that the background tasks below work on a fixed list, even if the
        // live selection changes before they run.
        final List<GroupEntity> selectedItems = new ArrayList<>(listController.getSelectedGroups());

        if (menuItem.getId() == R.string.pin) {
            // The list is refreshed only when updateImagesInBackground reports true.
            if (ImageOperations.updateImagesInBackground(selectedItems, true)) {
                listController.refreshContent();
            }

        } else if (menuItem.getId() == R.string.unpin) {
            if (ImageOperations.updateImagesInBackground(selectedItems, false)) {
                listController.refreshContent();
            }

        } else if (menuItem.getId() == R.string.copy) {
            GroupListActivity self = this;
            // The images of the selected groups are looked up off the main thread, and the picker
            // is launched back on the UI thread. The flag is true for copy and false for move.
            AppExecutors.background().execute(() -> {
                final List images = DataManager.getInstance()
                        .getImagesInGroups(selectedItems);
                self.runOnUiThread(() -> MoveToAlbumActivity.launch(self, images, true));
            });

        } else if (menuItem.getId() == R.string.move) {
            GroupListActivity self = this;
            AppExecutors.background().execute(() -> {
                final List images = DataManager.getInstance()
                        .getImagesInGroups(selectedItems);
                self.runOnUiThread(() -> MoveToAlbumActivity.launch(self, images, false));
            });

        } else if (menuItem.getId() == R.string.pack_unpack) {
            GroupOperationActivity.startForResult(this, selectedItems);

        } else if (menuItem.getId() == R.string.encrypt) {
            // This uses the first selected entry. getImageList offers encrypt only when exactly
            // one non-group entry is selected and privacy is enabled.
            EncryptHelper.encrypt(this, selectedItems.get(0));

        } else if (menuItem.getId() == R.string.share) {
            GroupListActivity self = this;
            AppExecutors.background().execute(() -> {
                final List images = DataManager.getInstance()
                        .getImagesInGroups(selectedItems);
                self.runOnUiThread(() -> {
                    // The empty check runs on the UI thread, so the toast can be shown directly.
                    // Every image is passed both as an item and as a selected item, so the share
                    // dialog starts with all of them chosen.
                    if (images.isEmpty()) {
                        ToastUtils.show(self, R.string.share_empty_image);
                        return;
                    }
                    ImageSelection   selection = new ImageSelection();
                    selection.setItems(images);
                    selection.setSelectedItems(images);
                    DialogHelper.showShareDialog(self, images, selection);
                });
            });

        } else if (menuItem.getId() == R.string.sort) {
            new CoverMenuPopup(this, this).show(view);

        } else if (menuItem.getId() == 0) {
            // Menu id 0 opens the cover picker for the first selected group and refreshes the
            // grid.
            SetCoverActivity.openSetCover(this, selectedItems.get(0));
            listController.refreshContent();

        } else if (menuItem.getId() == 1) {
            // Menu id 1 refreshes first. It then writes the new cover value in the background and
            // posts GroupChangedEvent on the main-thread bus, so that listeners pick up the change
            // after the write.
            listController.refreshContent();
            AppExecutors.background().execute(() -> {
                DataManager.getInstance().setGroupCover(selectedItems.get(0), "");
                MainThreadEventBus.getInstance().post(new GroupChangedEvent());
            });

        } else if (menuItem.getId() == R.string.select_image_cover) {
            DetailAlbumActivity.start(this, selectedItems.get(0), true);

        } else if (menuItem.getId() == R.string.share_group) {
            // With no selection, every image is used, reversed when AppConfig.reverseOrder is set.
            // Otherwise only the images of the selected groups are used. The list opens in the
            // preview on the UI thread.
            GroupListActivity self = this;
            AppExecutors.background().execute(() -> {
                List images;
                if (selectedItems.isEmpty()) {
                    images = DataManager.getInstance().getAllImages();
                    if (images.isEmpty()) {
                        ToastUtils.show(self, R.string.group_image_empty);
                        return;
                    }
                    if (AppConfig.reverseOrder) {
                        Collections.reverse(images);
                    }
                } else {
                    images = DataManager.getInstance().getImagesInGroups(selectedItems);
                }
                // The lambda needs an effectively final reference, and images is assigned
                // in two branches.
                List finalEntities = images;
                self.runOnUiThread(() -> self.openPreviewList(finalEntities, null));
            });
        }
    }

    /**
     * The interstitial is shown first, and the activity starts only inside its callback. The group
     * travels as a GroupDirectory under "group_entity", with "data_type" beside it, and initViews
     * reads back both keys.
     */
    public static void launch(BaseActivity activity, GroupEntity groupEntity, int dataType) {
        AdHelper.showFeatureInterstitial(activity, () -> {
            Intent intent = new Intent(activity, GroupListActivity.class);
            intent.putExtra("group_entity", new GroupDirectory(groupEntity));
            intent.putExtra("data_type", dataType);
            activity.startActivity(intent);
        });
    }

    /**
     * NameInputListener fills in the default name and handles confirmation. Any exception thrown
     * by show() is dropped, so the dialog just does not appear.
     */
    private void showCreateAlbumDialog() {
        CreateFolderDialog dialog = new CreateFolderDialog(this,
                new NameInputListener(this));
        try {
            dialog.show();
        } catch (Exception e) {
            // ignore
        }
    }

    public void onEditModeChanged(boolean isEditing) {
    }

    /**
     * The equals check keeps the same directory from being pushed twice. The scroll position is
     * saved before the controller switches directory, so that returning can restore it.
     */
    public void enterGroup(GroupEntity groupEntity) {
        GroupDirectory newGroup = new GroupDirectory(groupEntity);
        if (!currentGroup.equals(newGroup)) {
            listController.savePosition();
            currentGroup = newGroup;
            groupStack.add(currentGroup);
            listController.setDirectory(currentGroup);
        }
    }

    /**
     * Pops the top directory and shows the new top. It needs at least two entries, and
     * onBackPressed calls it only when the stack holds more than one.
     */
    public void exitGroup() {
        groupStack.remove(groupStack.size() - 1);
        currentGroup = groupStack.get(groupStack.size() - 1);
        listController.setDirectory(currentGroup);
    }

    /**
     * Detaches the old controller and dismisses any open popup before building a fresh
     * GridGroupPage for currentGroup and dataType. initViews calls it last, once those fields are
     * set.
     */
    public void resetAdapter() {
        if (listController != null) {
            listController.detach();
        }
        if (popupMenu != null) {
            popupMenu.onDismiss();
        }
        listController = new GridGroupPage(this, currentGroup, dataType);
        listController.attach(contentLayout);
    }

    /**
     * Returns early when the toolbar header was never inflated. Otherwise it counts groups and
     * images among the controller's items. For example, 3 groups and 1 image give the plural group
     * phrase, a comma and the singular image phrase.
     */
    public void updateCount(int itemCount) {
        if (subtitleText == null) {
            return;
        }

        int groupCount = 0;
        int imageCount = 0;
        for (GroupEntity entity : (List<GroupEntity>) listController.getItems()) {
            if (entity.isGroup()) {
                groupCount++;
            } else {
                imageCount++;
            }
        }

        String countTextValue = buildCountText(groupCount, imageCount);
        subtitleText.setVisibility(countTextValue.isEmpty() ? View.GONE : View.VISIBLE);
        subtitleText.setText(countTextValue);
        updateTitle();
    }

    public void updateTitle() {
        if (currentGroup != null) {
            titleText.setText(currentGroup.getGroupEntity().getBucketName());
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // The data type is read from the intent on both fresh and restored starts.
        dataType = getIntent().getIntExtra("data_type", AppConfig.defaultDataType);

        // On a fresh start the stack is reset to just the launched group. On a restore, both
        // values come from the bundle, and a missing list is rebuilt from the current group alone.
        if (savedInstanceState == null) {
            currentGroup = getIntent().getParcelableExtra("group_entity");
            groupStack.clear();
            groupStack.add(currentGroup);
        } else {
            currentGroup = savedInstanceState.getParcelable("save_data_current_group");
            groupStack = savedInstanceState.getParcelableArrayList("save_data_group_list");
            if (groupStack == null) {
                groupStack = new ArrayList<>();
                if (currentGroup != null) {
                    groupStack.add(currentGroup);
                }
            }
        }

        viewFlipper = rootView.findViewById(R.id.popup_container);
        // The header is inflated only when a toolbar exists. Without one, titleText and
        // subtitleText stay null.
        if (toolbar != null) {
            View headerView = getLayoutInflater().inflate(R.layout.gallery_title_sub, null);
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
            toolbar.addView(headerView, layoutParams);
            headerView.findViewById(R.id.title_right_button).setVisibility(View.GONE);
            headerView.findViewById(R.id.title_right_extra_button).setOnClickListener(this);
            titleText = headerView.findViewById(R.id.title_text);
            subtitleText = headerView.findViewById(R.id.sub_title_text);
        }

        selectAllView = rootView.findViewById(R.id.select_all_btn);
        selectAllView.setOnClickListener(this);
        countText = rootView.findViewById(R.id.select_count);
        backButton = rootView.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        findViewById(R.id.copy_btn).setOnClickListener(this);
        findViewById(R.id.delete_btn).setOnClickListener(this);
        findViewById(R.id.rename_btn).setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);

        resetAdapter();
    }

    @Override
    public List getImageList() {
        List<GroupEntity> selectedItems = listController.getSelectedGroups();
        boolean hasGroup = AlbumHelper.hasGroup(selectedItems);

        List<MenuItem> menuItems = new ArrayList<>();
        if (AlbumHelper.allPinned(selectedItems)) {
            menuItems.add(MenuItem.create(R.string.unpin));
        } else {
            menuItems.add(MenuItem.create(R.string.pin));
        }

        if (!hasGroup) {
            menuItems.add(MenuItem.create(R.string.copy));
            menuItems.add(MenuItem.create(R.string.move));
        }

        if (AlbumHelper.hasNoAlbum(selectedItems)) {
            menuItems.add(MenuItem.create(R.string.favorite));
        }

        if (groupStack.size() < 5) {
            menuItems.add(MenuItem.create(R.string.create_group_Album));
        }

        menuItems.add(MenuItem.create(R.string.pack_unpack));

        if (!hasGroup && selectedItems.size() == 1 && PrivacyManager.getInstance().isEnabled()) {
            menuItems.add(MenuItem.create(R.string.encrypt));
        }

        menuItems.add(MenuItem.create(R.string.share));

        if (!hasGroup && selectedItems.size() == 1) {
            menuItems.add(MenuItem.createWithSubMenu(R.string.sort));
            menuItems.add(MenuItem.create(R.string.select_image_cover));
        }

        if (!hasGroup) {
            menuItems.add(MenuItem.create(R.string.share_group));
        }

        return menuItems;
    }

    @Override
    public List getAlbumList() {
        return MenuItemFactory.createBottomItems();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gallery_activity_group;
    }

    @Override
    public List getMenuItems() {
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(MenuItem.create(R.string.edit));
        menuItems.add(MenuItem.create(R.string.add_photos));
        menuItems.add(MenuItem.createWithSubMenu(R.string.sort_by));
        menuItems.add(MenuItem.createWithSubMenu(R.string.after_sort_action));
        menuItems.add(MenuItem.create(R.string.create_album));

        if (groupStack.isEmpty() || groupStack.size() < 5) {
            menuItems.add(MenuItem.create(R.string.create_group_Album));
        }

        menuItems.add(MenuItem.create(R.string.group_name_setting));
        return menuItems;
    }

    /**
     * The select-all button shows as selected only when every item is selected, for example 4 of
     * 4. An empty list with 0 selected also matches.
     */
    public void onSelectedCountChanged(int selectedCount) {
        countText.setText(getString(R.string.selected_count, selectedCount));
        selectAllView.setVisibility(View.VISIBLE);
        selectAllView.setSelected(selectedCount == listController.getItems().size());
        updateButtonStates();
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem, View view) {
        if (menuItem.getId() == R.string.add_photos) {
            GroupOperationActivity.start(this, currentGroup.getGroupEntity(), dataType);

        } else if (menuItem.getId() == R.string.edit) {
            if (listController.getItems().isEmpty()) {
                ToastUtils.show(this, R.string.edit_image_empty);
            } else {
                listController.startEdit();
            }

        } else if (menuItem.getId() == R.string.sort_by) {
            new ImageSortDialog(this, 0).show();

        } else if (menuItem.getId() == R.string.create_album) {
            showCreateAlbumDialog();

        } else if (menuItem.getId() == R.string.create_group_Album) {
            GroupListActivity self = this;
            // Once the dialog finishes, the resulting entity is stored and the grid is refreshed
            // if a controller exists.
            startGroupDialog(currentGroup.getGroupEntity(), listController.getSelectedGroups(),
                    entity -> {
                        self.setGroupEntity(entity);
                        if (self.listController != null) {
                            self.listController.refreshContent();
                        }
                    });

        } else if (menuItem.getId() == R.string.favorite) {
            GroupListActivity self = this;
            addImagesToAlbum(currentGroup.getGroupEntity(), listController.getSelectedGroups(),
                    (success) -> self.listController.refreshContent());

        } else if (menuItem.getId() == R.string.after_sort_action) {
            DialogHelper.showSortActionDialog(this, 0, null);

        } else if (menuItem.getId() == R.string.group_name_setting) {
            GroupListActivity self = this;
            // Only the in-memory bucket name of the current group is updated, followed by the
            // title.
            showGroupNameDialogSimple(currentGroup.getGroupEntity(), bucketName -> {
                self.currentGroup.getGroupEntity().setBucketName(bucketName);
                self.updateTitle();
            });

        } else if (menuItem.getId() == R.string.more) {
            SettingActivity.start(this);

        } else {
            handleMenuAction(menuItem, view);
        }
    }

    /**
     * clearAnimation runs before each startAnimation so that a running show or hide animation does
     * not overlap the new one. Both branches reset the counter to 0, deselect select-all and
     * recompute the button states.
     */
    public void setEditMode(boolean editMode) {
        if (editMode) {
            viewFlipper.setDisplayedChild(1);
            hideLayout.clearAnimation();
            hideLayout.setVisibility(View.VISIBLE);
            hideLayout.startAnimation(showAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            hideLayout.clearAnimation();
            hideLayout.startAnimation(hideAnimation);
        }
        countText.setText(getString(R.string.selected_count, 0));
        selectAllView.setSelected(false);
        selectAllView.setVisibility(View.VISIBLE);
        updateButtonStates();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ThemeColors themeColors = (ThemeColors) theme;
        if (selectAllView != null) {
            ImageViewCompat.setImageTintList(selectAllView, ColorUtil.createSelectorColors(themeColors.getIconColor(), themeColors.getAccentColor()));
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 8 && listController != null) {
            listController.handleBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if ((previewLayout != null && previewLayout.onBackKey())
                || (listController != null && listController.handleBackPressed())) {
            return;
        } else if (groupStack.isEmpty() || groupStack.size() <= 1) {
            super.onBackPressed();
        } else {
            exitGroup();
        }
    }

    @Override
    public void onClick(View view) {
        // ignore repeated clicks in quick succession
        if (PrivacyState.isFastClick()) {
            return;
        }

        final List<GroupEntity> selectedItems = new ArrayList<>(listController.getSelectedGroups());
        int viewId = view.getId();

        if (viewId == R.id.title_right_extra_button) {
            // The popup is kept in a field so that resetAdapter can dismiss it later.
            popupMenu = new GroupMenuPopup(this, this);
            popupMenu.show(view);

        } else if (viewId == R.id.back_btn) {
            listController.refreshContent();

        } else if (viewId == R.id.select_all_btn) {
            // Toggles against the button's current selected state, so a selected button clears the
            // selection.
            listController.setSelectAll(!view.isSelected());

        } else if (viewId == R.id.delete_btn) {
            if (selectedItems.isEmpty()) {
                ToastUtils.show(this, R.string.select_image_null);
                return;
            }
            GroupListActivity self = this;
            // The images are looked up in the background, and the delete prompt then runs on the
            // UI thread, refreshing the grid when it finishes.
            AppExecutors.background().execute(() -> {
                final List entities = DataManager.getInstance().getImagesInGroups(selectedItems);
                self.runOnUiThread(() ->
                        self.deleteImagesWithTitle(selectedItems, entities,
                                () -> self.listController.refreshContent()));
            });

        } else if (viewId == R.id.copy_btn) {
            if (selectedItems.isEmpty()) {
                ToastUtils.show(this, R.string.select_image_null);
                return;
            }
            GroupListActivity self = this;
            AppExecutors.background().execute(() -> {
                final List entities = DataManager.getInstance().getImagesInGroups(selectedItems);
                self.runOnUiThread(() -> {
                    // When the selected groups contain images, moveImages runs only after the
                    // ImageOperations.deleteImages callback reports confirmation. Otherwise
                    // moveImagesToGroup is called with true.
                    if (!entities.isEmpty()) {
                        ImageOperations.deleteImages(self, entities,
                                (confirmed) -> {
                                    if (confirmed) {
                                        self.moveImages(selectedItems,
                                                (done) -> self.listController.refreshContent());
                                    }
                                });
                    } else {
                        self.moveImagesToGroup(selectedItems, true,
                                (done) -> self.listController.refreshContent());
                    }
                });
            });

        } else if (viewId == R.id.rename_btn) {
            if (selectedItems.isEmpty()) {
                ToastUtils.show(this, R.string.select_image_null);
                return;
            }
            GroupListActivity self = this;
            // Renames the first selected entry. updateButtonStates disables rename whenever more
            // than one entry is selected.
            showGroupNameDialogSimple(selectedItems.get(0),
                    (name) -> self.listController.refreshContent());

        } else if (viewId == R.id.share_btn) {
            if (selectedItems.isEmpty()) {
                ToastUtils.show(this, R.string.select_image_null);
                return;
            }
            new SelectionMenuPopup(this, this).show(view);
        }
    }

    @Override
    protected void onDestroy() {
        // The controller is detached before the base class tears down the activity.
        if (listController != null) {
            listController.detach();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones initViews reads on restore.
        outState.putParcelableArrayList("save_data_group_list", groupStack);
        outState.putParcelable("save_data_current_group", currentGroup);
        super.onSaveInstanceState(outState);
    }
}
