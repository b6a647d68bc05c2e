/*
 * Two bitmap decode choices; DEFAULT names the ARGB_8888 one.
 */
package app.image;

/**
 * 图片解码格式
 */
public enum DecodeFormat {
    /**
     * 使用ARGB8888格式
     */
    PREFER_ARGB_8888,

    /**
     * 使用RGB_565格式，
     * 使加载的位图图像的内存占用量减半，但可能会显着降低质量。
     */
    PREFER_RGB_565;

    public static final DecodeFormat DEFAULT = PREFER_ARGB_8888;
}
