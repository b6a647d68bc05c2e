/*
 * Wraps one ImageEntity in a final field, created via the of factory; the entity is stored as
 * given and may be null.
 */
package app.model;

import com.prisario.gallery.entity.ImageEntity;

public class ImageEntityHolder {
    private final ImageEntity entity;

    private ImageEntityHolder(ImageEntity entity) {
        this.entity = entity;
    }

    public static ImageEntityHolder of(ImageEntity entity) {
        return new ImageEntityHolder(entity);
    }

    public ImageEntity getEntity() {
        return entity;
    }
}
