package com.prisario.gallery.entity;

/**
 * An entry of a similar-photo scan: a photo with the fingerprint it was compared by. It stands
 * for its original photo in file operations.
 */
public class SimilarImageEntity extends ImageEntity {

    private ImageEntity original;
    private long finger;
    private int grayAverage;

    public SimilarImageEntity() {
    }

    public SimilarImageEntity(ImageEntity original) {
        this.original = original;
        setPath(original.getPath());
        setId(original.getId());
        setMediaId(original.getMediaId());
        setMediaType(original.getMediaType());
        setSize(original.getSize());
        setDateTaken(original.getDateTaken());
        setLastModify(original.getLastModify());
        setWidth(original.getWidth());
        setHeight(original.getHeight());
        setOrientation(original.getOrientation());
        setBucketId(original.getBucketId());
        setBucketName(original.getBucketName());
    }

    @Override
    public ImageEntity getOriginal() {
        return original != null ? original : this;
    }

    /** Perceptual hash of the photo (image.similar_finger). */
    public long getFinger() {
        return finger;
    }

    public void setFinger(long finger) {
        this.finger = finger;
    }

    /** Mean grey level of the photo (image.similar_gray_avg). */
    public int getGrayAverage() {
        return grayAverage;
    }

    public void setGrayAverage(int grayAverage) {
        this.grayAverage = grayAverage;
    }
}
