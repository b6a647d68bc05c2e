/* Stand-in for the app-wall SDK's entry (an app offered on the wall); the wall stays empty. */
package com.prisario.appwall;

/**
 * One app offered on the app wall: its title, package, icon and APK.
 */
public class GiftEntity {
    private String title;
    private String name;
    private String packageName;
    private String iconPath;
    private String apkPath;
    private boolean iconAnimated;
    private boolean installed;
    private boolean apkDownloaded;
    private boolean flag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public boolean isIconAnimated() {
        return iconAnimated;
    }

    public void setIconAnimated(boolean iconAnimated) {
        this.iconAnimated = iconAnimated;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    /** Same as {@link #isInstalled()}: the entry's APK is installed on the device. */
    public boolean isApkInstalled() {
        return installed;
    }

    public boolean isApkDownloaded() {
        return apkDownloaded;
    }

    public void setApkDownloaded(boolean apkDownloaded) {
        this.apkDownloaded = apkDownloaded;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "GiftEntity{" + title + ", " + packageName + "}";
    }
}
