/*
 * Pairs an ImageEntity with a long position from the of factory; the fields are package-private
 * and non-final, so same-package code may reassign them.
 */
package app.model;

import com.prisario.gallery.entity.ImageEntity;

public class EntityPosition {
    ImageEntity entity;
    long position;

    private EntityPosition(ImageEntity imageEntity, long position) {
        entity = imageEntity;
        this.position = position;
    }

    public static EntityPosition of(ImageEntity imageEntity, long position) {
        return new EntityPosition(imageEntity, position);
    }


    public ImageEntity getEntity() {
        return entity;
    }

    public long getPosition() {
        return position;
    }
}
