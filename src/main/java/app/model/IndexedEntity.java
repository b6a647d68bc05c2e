/*
 * Carries a final public index set through the of factory, alongside an ImageEntity exposed by
 * getEntity.
 */
package app.model;

import com.prisario.gallery.entity.ImageEntity;

public class IndexedEntity {
    public final int index;
    private ImageEntity entity;

    private IndexedEntity(int index) {
        this.index = index;
    }

    public static IndexedEntity of(int index) {
        return new IndexedEntity(index);
    }

    public ImageEntity getEntity() {
        return entity;
    }
}
