package selection;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Which actions a selection of items allows.
 */
public final class ImageChecker {

    private ImageChecker() {
    }

    /** Nothing is selected, or a selected item is a video or an animated image. */
    public static boolean cannotRotate(List items) {
        if (items == null || items.isEmpty()) {
            return true;
        }
        for (Object item : items) {
            ImageEntity entity = (ImageEntity) item;
            if (!entity.isImage() || isAnimated(entity)) {
                return true;
            }
        }
        return false;
    }

    /** Only one picture can be set as wallpaper or contact photo. */
    public static boolean cannotSetAs(List items) {
        return items == null || items.size() != 1 || !((ImageEntity) items.get(0)).isImage();
    }

    private static boolean isAnimated(ImageEntity entity) {
        String path = entity.getPath();
        return path != null && path.toLowerCase(java.util.Locale.ROOT).endsWith(".gif");
    }
}
