/*
 * Mutable settings record: a version string, a main and a sub interval, a list of ClassifyInterval
 * entries, a classify count and a max count.
 */
package app.gift;

import java.util.ArrayList;
import java.util.List;

import app.interval.ClassifyInterval;

public class GiftVersion {
    private String version; // 当前版本号
    private long interval; // 请求间隔时间
    private long subInterval;
    /**
     * getClassifyIntervals hands out this same list, so entries added through addClassifyInterval
     * are visible to any caller holding it.
     */
    private final List classifyIntervals = new ArrayList<>();
    /**
     * Starts at 3 until setClassifyCount replaces it.
     */
    private int classifyCount = 3;
    /**
     * Starts at -1 until setMaxCount replaces it.
     */
    private int maxCount = -1;

    public void addClassifyInterval(ClassifyInterval classifyInterval) {
        classifyIntervals.add(classifyInterval);
    }

    public List getClassifyIntervals() {
        return classifyIntervals;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public long getInterval() {
        return interval;
    }

    public int getClassifyCount() {
        return classifyCount;
    }

    public long getSubInterval() {
        return subInterval;
    }

    public String getVersion() {
        return version;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setClassifyCount(int classifyCount) {
        this.classifyCount = classifyCount;
    }

    public void setSubInterval(long subInterval) {
        this.subInterval = subInterval;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Leaves out classifyCount and maxCount, so two objects differing only there print the
        // same.
        return "GiftVersion{" +
                "version='" + version + '\'' +
                ", interval=" + interval +
                ", subInterval=" + subInterval +
                ", mClassifyIntervalList=" + classifyIntervals +
                '}';
    }
}
