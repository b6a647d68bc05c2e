package app.image2;

/**
 * Told whether an image could be loaded into a view.
 */
public interface ImageLoadCallback {

    void onLoaded();

    void onFailed();
}
