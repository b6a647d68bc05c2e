package com.prisario.gallery.base;

import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;

import app.gallery.page.GroupPage3;

import java.util.ArrayList;

/**
 * Base for screens that show one group. It keeps the group type, directory, items, entity and
 * adapter for subclasses; only the entity has accessors.
 */
public abstract class BaseGroupActivity extends BasePreviewActivity {
    protected int groupType;
    protected GroupDirectory groupDirectory;
    protected ArrayList groupItems = new ArrayList();
    protected GroupEntity groupEntity;
    protected GroupPage3 groupAdapter;

    public GroupEntity getGroupEntity() {
        return groupEntity;
    }

    public void setGroupEntity(GroupEntity entity) {
        this.groupEntity = entity;
    }
}
