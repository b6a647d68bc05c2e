/*
 * Holds per-type GiftConfig values and a list of GiftEntity items, seeded with configs for eight
 * placement types. Callers read and change both raw collections directly through the getters,
 * while helper methods hash, count, preload images for or flag the entities.
 */
package app.gift;

import com.prisario.appwall.GiftEntity;

import app.appwall.util.CacheFileNames;
import app.imageloader.ImageLoader;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftResult {
    private final Map configs = new HashMap<>();
    private final List entities = new ArrayList<>();

    public GiftResult() {
        {
            configs.put("wall", GiftConfig.create("wall"));
            configs.put("rate", GiftConfig.create("rate"));
            configs.put("list", GiftConfig.create("list"));
            configs.put("interstitial", GiftConfig.create("interstitial"));
            configs.put("popdialog", GiftConfig.create("popdialog"));
            configs.put("carousel", GiftConfig.create("carousel"));
            configs.put("sidebar", GiftConfig.create("sidebar"));
            configs.put("banner", GiftConfig.create("banner"));
        }
    }

    public void clear() {
        // Also drops the seeded configs, so getConfig returns null for every type until new ones
        // are put.
        configs.clear();
        entities.clear();
    }

    public GiftConfig getConfig(String key) {
        return (GiftConfig) configs.get(key);
    }

    public Map getConfigs() {
        return configs;
    }

    public List getEntities() {
        return entities;
    }

    public int computeHash() {
        int hashCode = 1;
        for (GiftEntity entity : (List<GiftEntity>) entities) {
            // Order-sensitive hash over each title joined with its package name; an empty list
            // gives 1, and a null title or package joins as the text "null".
            hashCode = 31 * hashCode + (entity.getTitle() + entity.getPackageName()).hashCode();
        }
        return hashCode;
    }

    public int countValid() {
        if (entities.isEmpty()) {
            // An empty list reports 0.
            return 0;
        }
        int result = 0;
        for (GiftEntity entity : (List<GiftEntity>) entities) {
            if (CacheFileNames.isValid(entity)) {
                result++;
            }
        }
        return result;
    }

    public boolean isEmpty() {
        return entities.isEmpty();
    }

    /**
     * 预加载前几项的图片
     */
    public void preloadImages() {
        // Walks at most the first three entities, preloading icons that are not animated; only the
        // first may also preload its APK path, when that path is set and the APK is neither
        // installed nor downloaded.
        for (int i = 0; i < entities.size() && i < 3; i++) {
            GiftEntity entity = (GiftEntity) entities.get(i);

            if (!entity.isIconAnimated()) {
                ImageLoader.preload(entity.getIconPath());
            }
            if (i == 0) {
                String apk = entity.getApkPath();
                if (apk != null && !entity.isApkInstalled() && !entity.isApkDownloaded()) {
                    ImageLoader.preload(apk);
                }
            }
        }
    }

    public void copyFrom(GiftResult config) {
        this.configs.clear();
        this.entities.clear();
        // References are added to the existing collections, so both results then share the same
        // GiftConfig and GiftEntity objects; passing this object itself leaves it empty because it
        // is cleared before being read.
        this.configs.putAll(config.configs);
        this.entities.addAll(config.entities);
    }

    public boolean setGiftFlag(String packageName, boolean flag) {
        // Flags only the first entity whose package name matches and reports whether one was
        // found.
        for (GiftEntity giftEntity : (List<GiftEntity>) entities) {
            if (StringUtils.equals(packageName, giftEntity.getPackageName())) {
                giftEntity.setFlag(flag);
                return true;
            }
        }
        return false;
    }


    @Override
    public String toString() {
        return "GiftResult{" +
                "mGiftConfigs=" + configs +
                ", mGiftEntities=" + entities +
                '}';
    }
}
