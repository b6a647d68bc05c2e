/*
 * Glide Key mapping Option keys to values, used to look up settings with fallbacks to defaults and
 * to feed each entry into a disk cache digest.
 */
package app.image;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

/**
 * 加载或者转换设置
 */
public final class Options implements Key {

    /**
     * <key,value>容器
     */
    private final ArrayMap values = new CachedHashCodeArrayMap();


    /**
     * 用该选项的值更新摘要
     */
    private static <T> void updateDiskCacheKey(Option<T> option, Object o, MessageDigest digest) {
        // The unchecked cast lets a value stored as Object reach the typed Option.update.
        option.update((T) o, digest);
    }

    /**
     * 用全部选项更新摘要
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            Option<?> key = (Option) values.keyAt(i);
            updateDiskCacheKey(key, values.valueAt(i), messageDigest);
        }
    }

    /**
     * 获取key对应的值，没有时返回默认值
     */
    @SuppressWarnings("unchecked")
    public <T> Object get(Option<T> key) {
        // containsKey, not a null check, decides: a key put with a null value returns null, not
        // the default.
        return values.containsKey(key) ? (T) values.get(key) : key.getDefaultValue();
    }


    /**
     * <key,value>都添加到容器内
     */
    public void putAll(Options other) {
        // Entries from other replace entries here that have the same key.
        this.values.putAll((SimpleArrayMap) other.values);
    }

    /**
     * 删除某个key对应的值
     */
    public <T> Options remove(Option<T> key) {
        values.remove(key);
        return this;
    }


    @Override
    public boolean equals(Object other) {
        if (other instanceof Options) {
            Options that = (Options) other;
            // Equal when both maps hold equal key-value pairs.
            return values.equals(that.values);
        }
        return false;
    }

    /**
     * 加入对应key,value值
     */
    public <T> Options put(Option<T> key, Object value) {
        values.put(key, value);
        // Returning this lets puts and removes be chained.
        return this;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" +
                "values=" + values +
                '}';
    }
}
