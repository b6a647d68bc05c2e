package events;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted after images were added (copied, restored, edited copies), carrying them, so that an
 * open preview of their album shows them.
 */
public class DataInsertEvent {
    private final List<ImageEntity> items;

    public DataInsertEvent(List<ImageEntity> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    public List<ImageEntity> getItems() {
        return items;
    }
}
