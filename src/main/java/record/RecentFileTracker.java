package record;

/**
 * The file the app wrote last (a copy, a move, an edit), so a screen that receives new items can
 * show that one first.
 */
public class RecentFileTracker {

    private static final RecentFileTracker INSTANCE = new RecentFileTracker();

    private volatile String lastPath;

    private RecentFileTracker() {
    }

    public static RecentFileTracker getInstance() {
        return INSTANCE;
    }

    public String getLastPath() {
        return lastPath;
    }

    public void setLastPath(String path) {
        this.lastPath = path;
    }
}
