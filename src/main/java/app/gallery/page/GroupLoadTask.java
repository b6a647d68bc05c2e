/*
 * Background job for GroupPage that fetches the images of the page's selected group for its media
 * type from DataManager, then hands them to the page on the UI thread.
 */
package app.gallery.page;

import app.gallery.db.DataManager;

import java.util.List;

class GroupLoadTask implements Runnable {

    final GroupPage page;

    GroupLoadTask(GroupPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        List result = DataManager
                .getInstance()
                .getImagesOfGroup(GroupPage.getGroup(page), GroupPage.getMediaType(page));

        page.activity.runOnUiThread(() -> GroupPage.renderList(page, result));
    }
}
