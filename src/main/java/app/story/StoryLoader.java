/*
 * Loads the stories related to the activity's current story on the calling thread, meant to be a
 * background executor, and then passes the list to the panel on the UI thread.
 */
package app.story;

import java.util.List;

import app.album.AlbumHelper;

class StoryLoader implements Runnable {
    final MemoryPreviewPanel panel;

    StoryLoader(MemoryPreviewPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        List stories = AlbumHelper.loadRelatedStories(MemoryPreviewPanel.getActivity(this.panel).getStory());
        MemoryPreviewPanel.getActivity(this.panel)
                .runOnUiThread(() -> panel.setStories(stories));
    }
}
