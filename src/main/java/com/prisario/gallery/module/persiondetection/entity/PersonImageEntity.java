package com.prisario.gallery.module.persiondetection.entity;

/**
 * A photo as the face scan sees it: path, rotation and the stored result (image.is_person:
 * -1 not scanned, 0 nobody, 1 people).
 */
public class PersonImageEntity {

    public static final int NOT_SCANNED = -1;

    private long id;
    private String path;
    private int rotation;
    private int faceResult = NOT_SCANNED;

    public PersonImageEntity() {
    }

    public PersonImageEntity(long id, String path, int rotation, int faceResult) {
        this.id = id;
        this.path = path;
        this.rotation = rotation;
        this.faceResult = faceResult;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getRotation() {
        return rotation;
    }

    public int getFaceResult() {
        return faceResult;
    }

    public void setFaceResult(int faceResult) {
        this.faceResult = faceResult;
    }

    /** Not scanned yet. */
    public boolean needsFaceScan() {
        return faceResult == NOT_SCANNED;
    }
}
