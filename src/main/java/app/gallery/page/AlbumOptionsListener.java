/*
 * Handles the page's add-action dialog: the primary choice opens the new-album dialog, and the
 * secondary groups the current selection and marks the chosen group for scrolling.
 */
package app.gallery.page;

import app.dialog.ActionDialog;

class AlbumOptionsListener implements ActionDialog.OnActionListener {
    final AlbumListPage page;

    AlbumOptionsListener(AlbumListPage page) {
        this.page = page;
    }

    @Override
    public void onPrimaryClick() {
        page.showNewAlbumDialog();
    }

    @Override
    public void onSecondaryClick() {
        page.activity.startGroupDialog(null,
                AlbumListPage.getSelection(page).getSelectedItems(),
                object -> AlbumListPage.setPendingGroup(page, object));
    }
}
