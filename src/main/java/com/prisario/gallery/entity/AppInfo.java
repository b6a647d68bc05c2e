/*
 * Holds the package name, activity class name, label and icon of a share target as plain mutable
 * fields with a getter and setter each. It does no work of its own and checks no value, so any
 * field may be null until it is set.
 */
package com.prisario.gallery.entity;

import android.graphics.drawable.Drawable;

/**
 * An app (one of its activities) that can receive a share.
 */
public class AppInfo {

    private String packageName;
    private String className;
    private String label;
    private Drawable icon;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
