/*
 * Pairs an ImageEntity with a boolean flag, both final and set once through the of factory;
 * neither value is checked, so the entity may be null.
 */
package app.model;

import com.prisario.gallery.entity.ImageEntity;

public class EntityFlagHolder {
    private final ImageEntity entity;
    private final boolean enabled;

    private EntityFlagHolder(ImageEntity entity, boolean enabled) {
        this.entity = entity;
        this.enabled = enabled;
    }

    public static EntityFlagHolder of(ImageEntity entity, boolean enabled) {
        return new EntityFlagHolder(entity, enabled);
    }

    public ImageEntity getEntity() {
        return entity;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
