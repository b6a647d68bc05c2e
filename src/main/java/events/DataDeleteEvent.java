package events;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted after images were deleted (or moved away), carrying them, so that open previews drop
 * them.
 */
public class DataDeleteEvent {
    private final List<ImageEntity> items;

    public DataDeleteEvent(List<ImageEntity> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    public List<ImageEntity> getItems() {
        return items;
    }
}
