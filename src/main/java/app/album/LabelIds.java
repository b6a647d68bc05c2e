/*
 * Re-exposes two StringIds string resource ids under this package's constant names.
 */
package app.album;

import app.resources.StringIds;

/**
 * Album模块相关字符串资源ID常量
 */
public abstract class LabelIds {
    public static final int PRIMARY_LABEL = StringIds.primaryLabel;
    public static final int SECONDARY_LABEL = StringIds.secondaryLabel;
}
