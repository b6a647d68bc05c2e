package com.prisario.gallery.base;

import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;

import app.gallery.page.GroupPage3;

import java.util.ArrayList;

/**
 * Base for screens that show one group. It keeps the data type, the current directory, the stack
 * of opened directories, the entity and the list page for subclasses; only the entity has
 * accessors.
 */
public abstract class BaseGroupActivity extends BasePreviewActivity {
    public int dataType;
    public GroupDirectory currentGroup;
    protected ArrayList<GroupDirectory> groupStack = new ArrayList<>();
    protected GroupEntity groupEntity;
    protected GroupPage3 listController;

    public GroupEntity getGroupEntity() {
        return groupEntity;
    }

    public void setGroupEntity(GroupEntity entity) {
        this.groupEntity = entity;
    }
}
