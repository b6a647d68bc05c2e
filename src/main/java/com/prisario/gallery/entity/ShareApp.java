package com.prisario.gallery.entity;

/**
 * A share target with its usage, from the {@code app} table: apps used more often, and the one
 * used last, come first.
 */
public class ShareApp extends AppInfo {

    private int count;
    private int priority;

    /** Number of shares sent to this app. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** 1 for the app used last, else 0. */
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
