package app.album;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures chosen for a collage, in the order chosen; one picture may be chosen more than
 * once. Tapping a chosen picture in the strip takes it out again.
 */
public class ImageSelector {

    /** Told when the chosen pictures change. */
    public interface Listener {
        void onSelectionChanged(List<ImageEntity> items);
    }

    private final List<ImageEntity> items = new ArrayList<>();
    private final int maxCount;
    private Listener listener;

    public ImageSelector(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The chosen pictures; the live list. */
    public List<ImageEntity> getItems() {
        return items;
    }

    /** Chooses a picture; false when the collage is full. */
    public boolean add(ImageEntity image) {
        if (items.size() >= maxCount) {
            return false;
        }
        items.add(image);
        notifyChanged();
        return true;
    }

    /** The picture at this position of the strip was tapped: it is taken out. */
    public void onItemClick(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyChanged();
        }
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onSelectionChanged(items);
        }
    }
}
