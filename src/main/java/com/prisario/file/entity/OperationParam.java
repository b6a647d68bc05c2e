package com.prisario.file.entity;

import java.io.Serializable;

/**
 * Describes a file operation to its dialogs: what kind it is (for the title) and whether the
 * navigation bar stays hidden while they show.
 */
public final class OperationParam implements Serializable {
    public static final int TYPE_DELETE = 1;
    public static final int TYPE_DELETE_PERMANENTLY = 2;
    public static final int TYPE_MOVE = 3;
    public static final int TYPE_COPY = 4;
    public static final int TYPE_HIDE = 5;
    public static final int TYPE_UNHIDE = 6;
    public static final int TYPE_RESTORE = 7;

    /**
     * Putting items back from the trash.
     */
    public static final OperationParam RESTORE = new OperationParam(TYPE_RESTORE, false);
    /**
     * Moving items to the trash.
     */
    public static final OperationParam RECYCLE = new OperationParam(TYPE_DELETE, false);
    /**
     * Moving items out of the private space.
     */
    public static final OperationParam MOVE_OUT = new OperationParam(TYPE_UNHIDE, false);

    private final int type;
    private final boolean hideNavigation;

    public OperationParam(int type, boolean hideNavigation) {
        this.type = type;
        this.hideNavigation = hideNavigation;
    }

    public int getType() {
        return type;
    }

    public boolean isHideNavigation() {
        return hideNavigation;
    }
}
