package com.prisario.gallery.entity;

/**
 * Details of a file read later than the list itself (taken date, size, place, rotation), kept in
 * DataManager's extra-info cache by the item's unique key.
 */
public class EntityExtras {

    private long dateTaken;
    private int width;
    private int height;
    private long duration;
    private double latitude;
    private double longitude;
    private String address;
    private int rotation;

    public EntityExtras() {
    }

    public EntityExtras(ImageEntity image) {
        dateTaken = image.getDateTaken();
        width = image.getWidth();
        height = image.getHeight();
        duration = image.getDuration();
        latitude = image.getLatitude();
        longitude = image.getLongitude();
        address = image.getAddress();
        rotation = image.getOrientation();
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public int getRotation() {
        return rotation;
    }
}
