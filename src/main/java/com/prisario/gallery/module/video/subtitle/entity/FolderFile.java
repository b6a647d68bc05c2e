package com.prisario.gallery.module.video.subtitle.entity;

import java.io.File;

/**
 * A file or folder shown by the subtitle folder browser: its name (a storage root may be shown
 * as "Phone storage"), path, parent path, depth below the virtual root (roots are level 1), and
 * whether it is a folder and on removable storage.
 */
public class FolderFile {

    private long id;
    private String name = "";
    private String path = "";
    private String parent = "";
    private int level;
    private boolean directory;
    private boolean removable;

    public FolderFile() {
    }

    public FolderFile(File file) {
        this.name = file.getName();
        this.path = file.getAbsolutePath();
        this.parent = file.getParent() == null ? "" : file.getParent();
        this.directory = file.isDirectory();
    }

    public FolderFile(String path) {
        this(new File(path));
    }

    /** Takes over every value of other. */
    public void copyFrom(FolderFile other) {
        this.id = other.id;
        this.name = other.name;
        this.path = other.path;
        this.parent = other.parent;
        this.level = other.level;
        this.directory = other.directory;
        this.removable = other.removable;
    }

    public long getId() {
        return id;
    }

    /** The media store id, for files found through it. */
    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getAbsolutePath() {
        return new File(path).getAbsolutePath();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }
}
