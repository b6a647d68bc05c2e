/*
 * Queries the story's total image count and the current group's images for a StoryPreviewPage on
 * whichever thread runs it, then passes both to enterDetail on the UI thread.
 */
package app.gallery.page;

import app.gallery.db.DataManager;

import java.util.List;

class StoryLoadTask implements Runnable {
    final StoryPreviewPage page;

    StoryLoadTask(StoryPreviewPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        int count = DataManager.getInstance().queryStoryImages(page.getStory().getId()).size();
        final List items = DataManager.getInstance().queryGroupImages(page.getCurrentGroup(), page.getStory().getId());
        page.activity.runOnUiThread(() -> page.enterDetail(items, count));
    }
}
