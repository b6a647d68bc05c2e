package entity;

/**
 * A row of an action list: a titled group of files with their total size, a kind that decides
 * which action it offers (1 the first, 2 the second), the action chosen for it and whether it is
 * selected.
 */
public class MediaItem {

    private final int titleRes;
    private final int type;
    private final long size;
    private final String subtitle;
    private int action;
    private boolean selected;

    public MediaItem(int titleRes, int type, long size, String subtitle) {
        this.titleRes = titleRes;
        this.type = type;
        this.size = size;
        this.subtitle = subtitle;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    /** Extra line under the title; null for none. */
    public String getSubtitle() {
        return subtitle;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
