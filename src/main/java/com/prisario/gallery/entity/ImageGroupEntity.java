package com.prisario.gallery.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A section header of a sectioned image list (a day, a month, an album or a similar-photo group),
 * holding the items under it.
 */
public class ImageGroupEntity extends BaseImageEntity {

    private String title;
    private String key;
    private String address;
    private long date;
    private final List<ImageEntity> images = new ArrayList<>();

    public ImageGroupEntity() {
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    public Object getGroupKey() {
        if (key != null) {
            return key;
        }
        return title == null ? "" : title;
    }

    @Override
    public String getLabel() {
        return title == null ? "" : title;
    }

    @Override
    public void setGroupName(String name) {
        this.title = name;
    }

    @Override
    public int getChildCount() {
        return images.size();
    }

    /**
     * The items of this section; the list is live and may be changed by the caller.
     */
    public List<ImageEntity> getImages() {
        return images;
    }

    public List<ImageEntity> getImageList() {
        return images;
    }

    public List<ImageEntity> getChildren() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Key of the section, a number as text (a day or a story time) for generated groups.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The address of the section: its own when set, else the first known address of its items.
     */
    public String getAddress() {
        if (address == null) {
            for (ImageEntity image : images) {
                String text = image.getAddress();
                if (text != null && !text.isEmpty() && !ImageEntity.UNKNOWN_ADDRESS.equals(text)) {
                    return text;
                }
            }
        }
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Date of the section: its own when set, else the date taken of its first item.
     */
    public long getDate() {
        if (date == 0 && !images.isEmpty()) {
            return images.get(0).getDateTaken();
        }
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Path of the cover: the first item's file, or null when empty.
     */
    public String getPath() {
        return images.isEmpty() ? null : images.get(0).getPath();
    }

    @Override
    public String toString() {
        return "ImageGroupEntity{" + title + ", " + images.size() + "}";
    }
}
