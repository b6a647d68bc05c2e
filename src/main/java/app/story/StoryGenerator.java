package app.story;

import android.text.TextUtils;

import app.gallery.db.DataManager;
import app.gallery.AppConfig;
import app.gallery.AppSettings;
import gallery.DateKeys;
import app.gallery.TextFormatter;
import app.model.MainThreadEventBus;
import events.StoryChangedEvent;
import app.resources.StringIds;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.story.entity.Story;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import prefs.MusicSettings;

/**
 * Builds stories from gallery images and stores them through DataManager. Each create method takes
 * the image list, the map collecting each Story and its images, and the covers already used in the
 * current batch. Grouping merges only adjacent images with equal keys, and some scans stop early,
 * so they assume the list is ordered newest first.
 */
public class StoryGenerator {
    private static StoryGenerator instance;

    private StoryGenerator() {
    }

    private void createMonthStories(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        Date date = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // The cutoff is 1 January, 00:00, of the year two before the current one.
        instance.add(1, -2);
        instance.set(2, 0);
        instance.set(5, 1);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        long timeInMillis = instance.getTimeInMillis();
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        ArrayList<ImageGroupEntity> arrayList = new ArrayList<>();
        ImageGroupEntity imageGroupEntity = null;
        String str = null;
        for (ImageEntity next : list) {
            if (next.getDeleteState() <= 0 && timeInMillis < next.getDate()) {
                String year = dateKeys.formatYear(next.getDate());
                // A group is a run of adjacent images with the same year text, so date-ordered
                // input gives one group per year.
                if (imageGroupEntity == null || !year.equals(str)) {
                    ImageGroupEntity imageGroupEntity2 = new ImageGroupEntity();
                    arrayList.add(imageGroupEntity2);
                    imageGroupEntity = imageGroupEntity2;
                    str = year;
                }
                imageGroupEntity.getImages().add(next);
            }
        }
        // Types count up from TYPE_YEAR_START with no upper cap. With newest-first input the
        // cutoff allows at most three groups.
        int type = StoryTypes.TYPE_YEAR_START - 1;
        for (ImageGroupEntity imageGroupEntity3 : arrayList) {
            type++;
            addStory(imageGroupEntity3.getImages(), hashMap, list2, type);
        }
    }

    private void createLargestGroupStory(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        Date date = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        instance.set(2, 0);
        instance.set(5, 1);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        // The cutoff is 1 January of the year four before the current one.
        instance.add(1, -4);
        long timeInMillis = instance.getTimeInMillis();
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        ArrayList<ImageGroupEntity> arrayList = new ArrayList<>();
        ImageGroupEntity imageGroupEntity = null;
        String str = null;
        for (ImageEntity next : list) {
            if (next.getDeleteState() <= 0) {
                long time = next.getDate();
                if (time > timeInMillis) {
                    String month = dateKeys.formatMonth(time);
                    if (imageGroupEntity == null || !month.equals(str)) {
                        imageGroupEntity = new ImageGroupEntity();
                        imageGroupEntity.setKey(month);
                        arrayList.add(imageGroupEntity);
                        str = month;
                    }
                    imageGroupEntity.getImages().add(next);
                }
            }
        }
        if (!arrayList.isEmpty()) {
            // The biggest month wins. The sort is stable, so on a tie the earlier group in list
            // order is kept.
            Collections.sort(arrayList, (o, o2) -> {
                return Long.compare(o2.getImages().size(), o.getImages().size());
            });
            addStory(arrayList.get(0).getImages(), hashMap, list2, StoryTypes.TYPE_BEST_MONTH);
        }
    }

    private void createQuarterStories(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        Date date = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        instance.set(2, 0);
        instance.set(5, 1);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.add(1, -4);
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        // The cutoff is read before the loop reuses the same Calendar for each image.
        long timeInMillis = instance.getTimeInMillis();
        ArrayList<ImageGroupEntity> arrayList = new ArrayList<>();
        ImageGroupEntity imageGroupEntity = null;
        String str = null;
        for (ImageEntity next : list) {
            if (next.getDeleteState() <= 0) {
                long time = next.getDate();
                if (time > timeInMillis) {
                    instance.setTimeInMillis(time);
                    // MONTH is 0-based: for August it is 7, and 7 / 3 + 1 = 3.
                    int quarter = instance.get(2) / 3 + 1;
                    String key = dateKeys.formatYear(time) + quarter;
                    if (imageGroupEntity == null || !key.equals(str)) {
                        imageGroupEntity = new ImageGroupEntity();
                        imageGroupEntity.setKey(key);
                        arrayList.add(imageGroupEntity);
                        str = key;
                    }
                    imageGroupEntity.getImages().add(next);
                }
            }
        }
        Collections.sort(arrayList, (o, o2) -> {
            return Long.compare(o2.getImages().size(), o.getImages().size());
        });
        // Types start at TYPE_QUARTER_START in size order, and the loop stops after adding the one
        // at TYPE_QUARTER_END.
        for (int i3 = 0; i3 < arrayList.size(); i3++) {
            int i4 = StoryTypes.TYPE_QUARTER_START + i3;
            addStory(arrayList.get(i3).getImages(), hashMap, list2, i4);
            if (i4 >= StoryTypes.TYPE_QUARTER_END) {
                return;
            }
        }
    }

    private void createWeekStories(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        ArrayList<ImageGroupEntity> arrayList = new ArrayList<>();
        Calendar instance = Calendar.getInstance();
        // Start of today in local time; images taken later today are excluded.
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        long timeInMillis = instance.getTimeInMillis();
        // 604800000 ms is seven days.
        long weekAgo = timeInMillis - 604800000;
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        ImageGroupEntity imageGroupEntity = null;
        String str = null;
        for (ImageEntity next : list) {
            if (next.getDeleteState() <= 0 && timeInMillis >= next.getDate() && next.getDate() >= weekAgo) {
                String day = dateKeys.formatDay(next.getDate());
                if (imageGroupEntity == null || !day.equals(str)) {
                    ImageGroupEntity imageGroupEntity2 = new ImageGroupEntity();
                    arrayList.add(imageGroupEntity2);
                    imageGroupEntity = imageGroupEntity2;
                    str = day;
                }
                imageGroupEntity.setKey(day);
                imageGroupEntity.getImages().add(next);
            }
        }
        // Only the first seven day groups are considered. The strict > keeps the earlier group on
        // a tie.
        int min = Math.min(arrayList.size(), 7);
        int i = 0;
        int i2 = 0;
        for (int i3 = 0; i3 < min; i3++) {
            int size = arrayList.get(i3).getImages().size();
            if (size > i) {
                i2 = i3;
                i = size;
            }
        }
        if (!arrayList.isEmpty()) {
            addStory(arrayList.get(i2).getImages(), hashMap, list2, StoryTypes.TYPE_WEEK_BEST_DAY);
        }
    }

    private void createFestivalStories(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        ArrayList<ImageEntity> arrayList = new ArrayList<>();
        for (ImageEntity next : list) {
            if (next.getDeleteState() <= 0 && TextFormatter.isDateMatch(next.getDate()) && TextFormatter.isTimeMatch(next.getDate())) {
                arrayList.add(next);
            }
        }
        if (!arrayList.isEmpty()) {
            addStory(arrayList, hashMap, list2, StoryTypes.TYPE_FESTIVAL);
        }
    }

    /**
     * Keeps the first image of every group, then fills up to 30 with random other images. Example:
     * 4 groups of 20 give 4 firsts plus 26 random extras. With 30 or more groups, every first is
     * kept and no extras are added. The result is newest first.
     */
    private List<ImageEntity> pickRepresentatives(List<ImageGroupEntity> list) {
        ArrayList<ImageEntity> arrayList = new ArrayList<>();
        ArrayList<ImageEntity> arrayList2 = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            List<ImageEntity> images = list.get(i).getImages();
            if (!images.isEmpty()) {
                arrayList.add(images.get(0));
            }
            arrayList2.addAll(images.subList(1, images.size()));
        }
        Collections.shuffle(arrayList2);
        for (ImageEntity obj : arrayList2) {
            if (arrayList.size() >= 30) {
                break;
            }
            arrayList.add(obj);
        }
        Collections.sort(arrayList, (o, o2) -> {
            return Long.compare(o2.getDate(), o.getDate());
        });
        return arrayList;
    }

    /**
     * Works like createLocationStories, but skips images without an address and also ends a run
     * when the address changes. A run must span at least two days and yield at least five
     * representatives.
     */
    private void createTripStories(List<ImageEntity> list, Map<Object, List<ImageEntity>> map, List<ImageEntity> list2) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        ArrayList<ImageGroupEntity> arrayList = new ArrayList<>();
        ArrayList<ImageGroupEntity> arrayList2 = new ArrayList<>();
        ImageGroupEntity imageGroupEntity = new ImageGroupEntity();
        int groupCount = 0;
        long lastDay = 0;
        String lastDate = null;
        String lastAddress = null;
        for (ImageEntity next : list) {
            if (next.getDeleteState() <= 0) {
                String address = next.getAddress();
                // Images without an address are skipped without ending the current run.
                if (!TextUtils.isEmpty(address)) {
                    if (lastDay == 0) {
                        String format = simpleDateFormat.format(Long.valueOf(next.getDate()));
                        Date parse = null;
                        try {
                            parse = simpleDateFormat.parse(format);
                        } catch (ParseException unused) {
                        }
                        if (parse != null) {
                            lastDay = parse.getTime();
                        }
                        imageGroupEntity.setKey(format);
                        imageGroupEntity.getImages().add(next);
                        lastDate = format;
                        lastAddress = address;
                    } else {
                        String format2 = simpleDateFormat.format(Long.valueOf(next.getDate()));
                        Date parse = null;
                        try {
                            parse = simpleDateFormat.parse(format2);
                        } catch (ParseException unused2) {
                        }
                        long day = parse != null ? parse.getTime() : 0L;
                        // same place on consecutive days continues the trip
                        if (address.equals(lastAddress) && lastDay - day <= 86400000) {
                            if (format2.equals(lastDate)) {
                                imageGroupEntity.getImages().add(next);
                            } else {
                                arrayList2.add(imageGroupEntity);
                                groupCount++;
                                imageGroupEntity = new ImageGroupEntity();
                                imageGroupEntity.setKey(format2);
                                imageGroupEntity.getImages().add(next);
                            }
                        } else {
                            addGroupStory(arrayList, arrayList2, imageGroupEntity, groupCount);
                            arrayList2.clear();
                            imageGroupEntity = new ImageGroupEntity();
                            imageGroupEntity.setKey(format2);
                            imageGroupEntity.getImages().add(next);
                            groupCount = 0;
                        }
                        lastAddress = address;
                        lastDate = format2;
                        lastDay = day;
                    }
                }
            }
        }
        // Flushes the last run.
        addGroupStory(arrayList, arrayList2, imageGroupEntity, groupCount);
        // Types stop at TYPE_PERSON_TRIP_END, and each story needs at least five images.
        for (int i2 = 0; i2 < arrayList.size() && StoryTypes.TYPE_PERSON_TRIP_START + i2 <= StoryTypes.TYPE_PERSON_TRIP_END; i2++) {
            addStoryWithMinSize(arrayList.get(i2).getImages(), map, list2, StoryTypes.TYPE_PERSON_TRIP_START + i2, 5);
        }
    }

    /**
     * Splits one list into runs, assuming newest-first order. A run starts at an image and takes
     * each following image up to 90 days (7776000000 ms) older than that first image. Runs of at
     * least 3 images go into hashMap, keyed by their first image's time. Within one call, only one
     * run is kept per calendar year of that first image: a later run of the same year replaces the
     * stored one.
     */
    private void addYearlyGroups(Calendar calendar, List<ImageEntity> list, Map<Long, ImageGroupEntity> hashMap) {
        ImageGroupEntity imageGroupEntity;
        HashMap<Integer, Long> hashMap2 = new HashMap<>();
        ImageGroupEntity imageGroupEntity2 = null;
        long j = 0;
        for (ImageEntity next : list) {
            long time = next.getDate();
            // Example: a run starting at time T ends at the first image older than T minus 90
            // days, and that image starts the next run.
            if (imageGroupEntity2 == null || j == 0 || j - time > 7776000000L) {
                if (!(imageGroupEntity2 == null || imageGroupEntity2.getImages().size() < 3)) {
                    long parseLong = Long.parseLong(imageGroupEntity2.getKey());
                    calendar.setTimeInMillis(parseLong);
                    int i = calendar.get(1);
                    Long l = hashMap2.get(i);
                    if (!(l == null || l <= 0)) {
                        hashMap.remove(l);
                    }
                    hashMap2.put(i, parseLong);
                    hashMap.put(parseLong, imageGroupEntity2);
                }
                imageGroupEntity = new ImageGroupEntity();
                // The key holds the run's start time as text; it is parsed back when the run is
                // stored.
                imageGroupEntity.setKey(String.valueOf(time));
                j = time;
            } else {
                imageGroupEntity = imageGroupEntity2;
            }
            imageGroupEntity.getImages().add(next);
            imageGroupEntity2 = imageGroupEntity;
        }
        // The last run has no following image to close it, so it is stored here.
        if (!(imageGroupEntity2 == null || imageGroupEntity2.getImages().size() < 3)) {
            long parseLong2 = Long.parseLong(imageGroupEntity2.getKey());
            calendar.setTimeInMillis(parseLong2);
            int i2 = calendar.get(1);
            Long l2 = hashMap2.get(i2);
            if (!(l2 == null || l2 <= 0)) {
                hashMap.remove(l2);
            }
            hashMap2.put(i2, parseLong2);
            hashMap.put(parseLong2, imageGroupEntity2);
        }
    }

    private void createSeasonStories(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        instance.set(2, 0);
        instance.set(5, 1);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.add(1, -1);
        long timeInMillis = instance.getTimeInMillis();
        ArrayList<ImageEntity> arrayList = new ArrayList<>();
        ArrayList<ImageEntity> arrayList2 = new ArrayList<>();
        ArrayList<ImageEntity> arrayList3 = new ArrayList<>();
        ArrayList<ImageEntity> arrayList4 = new ArrayList<>();
        for (ImageEntity next : list) {
            if (next.getDeleteState() <= 0) {
                long time = next.getDate();
                // Relies on newest-first order: the first image older than 1 January of last year
                // ends the scan.
                if (time < timeInMillis) {
                    break;
                }
                instance.setTimeInMillis(time);
                // The month is 0-based, and the flag is whether latitude is positive. Group types
                // other than 1 to 4 are dropped.
                int groupType = StoryTitles.getGroupType(instance.get(2), next.getLatitude() > 0.0d);
                if (groupType == 1) {
                    arrayList.add(next);
                } else if (groupType == 2) {
                    arrayList2.add(next);
                } else if (groupType == 3) {
                    arrayList3.add(next);
                } else if (groupType == 4) {
                    arrayList4.add(next);
                }
            }
        }
        HashMap<Long, ImageGroupEntity> hashMap2 = new HashMap<>();
        // All four lists fill one map. The Calendar is reused here only as scratch space.
        addYearlyGroups(instance, arrayList, hashMap2);
        addYearlyGroups(instance, arrayList2, hashMap2);
        addYearlyGroups(instance, arrayList3, hashMap2);
        addYearlyGroups(instance, arrayList4, hashMap2);
        ArrayList<Long> arrayList5 = new ArrayList<>(hashMap2.keySet());
        // Newest run start first; types count up from TYPE_SEASON_START and stop after
        // TYPE_SEASON_END.
        Collections.sort(arrayList5, (o, o2) -> {
            return Long.compare(o2, o);
        });
        int i = StoryTypes.TYPE_SEASON_START - 1;
        for (Long next2 : arrayList5) {
            i++;
            if (i > StoryTypes.TYPE_SEASON_END) {
                return;
            }
            ImageGroupEntity imageGroupEntity = hashMap2.get(next2);
            if (imageGroupEntity != null) {
                addStory(imageGroupEntity.getImages(), hashMap, list2, i);
            }
        }
    }


    private void createWeekdayStories(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        Date date = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // Counts from 1 January of the current year.
        instance.set(2, 0);
        instance.set(5, 1);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        long timeInMillis = instance.getTimeInMillis();
        ArrayList<ImageEntity> arrayList = new ArrayList<>();
        ArrayList<ImageEntity> arrayList2 = new ArrayList<>();
        for (ImageEntity next : list) {
            if (next.getDeleteState() <= 0) {
                long time = next.getDate();
                if (time > timeInMillis) {
                    instance.setTimeInMillis(time);
                    int i = instance.get(7);
                    // DAY_OF_WEEK 1 is Sunday and 7 is Saturday; these are weekend images.
                    if (i <= 1 || i >= 7) {
                        arrayList2.add(next);
                    } else {
                        arrayList.add(next);
                    }
                }
            }
        }
        if (!arrayList.isEmpty()) {
            addStory(arrayList, hashMap, list2, StoryTypes.TYPE_YEAR_WEEKDAYS);
        }
        if (!arrayList2.isEmpty()) {
            addStory(arrayList2, hashMap, list2, StoryTypes.TYPE_YEAR_WEEKENDS);
        }
    }

    private void createLocationStories(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        ArrayList<ImageGroupEntity> arrayList = new ArrayList<>();
        ArrayList<ImageGroupEntity> arrayList2 = new ArrayList<>();
        ImageGroupEntity imageGroupEntity = new ImageGroupEntity();
        // i is used only by the final loop, which assigns types from TYPE_TRIP_START in run order
        // and stops at TYPE_TRIP_END.
        int i = 0;
        long lastDay = 0;
        String lastDate = null;
        int groupCount = 0;
        for (ImageEntity next : list) {
            if (next.getDeleteState() <= 0) {
                // lastDay 0 means no image has been seen yet.
                if (lastDay == 0) {
                    // Formatting and then parsing truncates the time to local midnight, so 15:30
                    // becomes 00:00 of the same date and consecutive days differ by 86400000 ms.
                    String format = simpleDateFormat.format(Long.valueOf(next.getDate()));
                    Date parse = null;
                    try {
                        parse = simpleDateFormat.parse(format);
                    } catch (ParseException unused) {
                    }
                    if (parse != null) {
                        lastDay = parse.getTime();
                    }
                    imageGroupEntity.setKey(format);
                    imageGroupEntity.getImages().add(next);
                    lastDate = format;
                } else {
                    String format2 = simpleDateFormat.format(Long.valueOf(next.getDate()));
                    Date parse = null;
                    try {
                        parse = simpleDateFormat.parse(format2);
                    } catch (ParseException unused2) {
                    }
                    long day = parse != null ? parse.getTime() : 0L;
                    // A run continues over the same day or the previous day. Once nine day groups
                    // are closed, the next image ends the run even if it is from the same day, so
                    // a run holds at most ten day groups.
                    if (lastDay - day <= 86400000 && groupCount < 9) {
                        if (format2.equals(lastDate)) {
                            imageGroupEntity.getImages().add(next);
                        } else {
                            arrayList2.add(imageGroupEntity);
                            groupCount++;
                            imageGroupEntity = new ImageGroupEntity();
                            imageGroupEntity.setKey(format2);
                            imageGroupEntity.getImages().add(next);
                        }
                    } else {
                        // Only runs spanning two or more days are considered, and they need at
                        // least 30 representatives.
                        if (groupCount > 0) {
                            arrayList2.add(imageGroupEntity);
                            List<ImageEntity> pickRepresentatives = pickRepresentatives(arrayList2);
                            if (pickRepresentatives.size() >= 30 && isUniqueGroup(arrayList, pickRepresentatives)) {
                                ImageGroupEntity imageGroupEntity2 = new ImageGroupEntity();
                                imageGroupEntity2.setKey(buildTitle(pickRepresentatives));
                                imageGroupEntity2.getImages().addAll(pickRepresentatives);
                                arrayList.add(imageGroupEntity2);
                            }
                        }
                        arrayList2.clear();
                        imageGroupEntity = new ImageGroupEntity();
                        imageGroupEntity.setKey(format2);
                        imageGroupEntity.getImages().add(next);
                        groupCount = 0;
                    }
                    lastDate = format2;
                    lastDay = day;
                }
            }
        }
        // The last run has no following image to close it, so it is flushed here.
        if (groupCount > 0) {
            arrayList2.add(imageGroupEntity);
            List<ImageEntity> pickRepresentatives2 = pickRepresentatives(arrayList2);
            if (pickRepresentatives2.size() >= 30 && isUniqueGroup(arrayList, pickRepresentatives2)) {
                ImageGroupEntity imageGroupEntity4 = new ImageGroupEntity();
                imageGroupEntity4.setKey(buildTitle(pickRepresentatives2));
                imageGroupEntity4.getImages().addAll(pickRepresentatives2);
                arrayList.add(imageGroupEntity4);
            }
        }
        while (i < arrayList.size() && StoryTypes.TYPE_TRIP_START + i <= StoryTypes.TYPE_TRIP_END) {
            addStory(arrayList.get(i).getImages(), hashMap, list2, StoryTypes.TYPE_TRIP_START + i);
            i++;
        }
    }

    private void createWeekdayMonthStories(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        Date date = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // Each add counts from the previous one, giving cutoffs 2, 3, 4, 5 and 7 months before
        // now, with the time of day kept.
        instance.add(2, -2);
        long timeInMillis = instance.getTimeInMillis();
        instance.add(2, -1);
        long timeInMillis2 = instance.getTimeInMillis();
        instance.add(2, -1);
        long timeInMillis3 = instance.getTimeInMillis();
        instance.add(2, -1);
        long timeInMillis4 = instance.getTimeInMillis();
        instance.add(2, -2);
        long timeInMillis5 = instance.getTimeInMillis();
        ArrayList<List<ImageEntity>> arrayList = new ArrayList<>();
        ArrayList<ImageEntity> arrayList2 = new ArrayList<>();
        arrayList.add(arrayList2);
        ArrayList<ImageEntity> arrayList3 = new ArrayList<>();
        arrayList.add(arrayList3);
        ArrayList<ImageEntity> arrayList4 = new ArrayList<>();
        arrayList.add(arrayList4);
        ArrayList<ImageEntity> arrayList5 = new ArrayList<>();
        arrayList.add(arrayList5);
        ArrayList<ImageEntity> arrayList6 = new ArrayList<>();
        arrayList.add(arrayList6);
        for (ImageEntity next : list) {
            if (next.getDeleteState() <= 0) {
                long time = next.getDate();
                instance.setTimeInMillis(time);
                int i = instance.get(7);
                // Each weekday (Calendar 2 is Monday through 6 for Friday) has its own upper
                // cutoff and no lower one. The cutoffs are Monday 7 months, Tuesday 2, Wednesday
                // 5, Thursday 3 and Friday 4. Weekend images are skipped.
                if (time < timeInMillis5 && i == 2) {
                    arrayList2.add(next);
                } else if (time < timeInMillis && i == 3) {
                    arrayList3.add(next);
                } else if (time < timeInMillis4 && i == 4) {
                    arrayList4.add(next);
                } else if (time < timeInMillis2 && i == 5) {
                    arrayList5.add(next);
                } else if (time < timeInMillis3 && i == 6) {
                    arrayList6.add(next);
                }
            }
        }
        // Types follow the bucket order, from Monday at TYPE_WEEKDAY_START through Friday.
        int i2 = StoryTypes.TYPE_WEEKDAY_START - 1;
        int i3 = 0;
        for (List<ImageEntity> list3 : arrayList) {
            i3++;
            addStory(list3, hashMap, list2, i2 + i3);
        }
    }

    private void createMonthRangeStories(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        Date date = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // Anchored at the first day of the month five back. The later adds are cumulative, giving
        // bounds 6, 8, 9, 11, 12, 17, 18, 20, 21, 23 and 24 months back.
        instance.add(2, -5);
        instance.set(5, 1);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        long timeInMillis = instance.getTimeInMillis();
        instance.add(2, -1);
        long timeInMillis2 = instance.getTimeInMillis();
        instance.add(2, -2);
        long timeInMillis3 = instance.getTimeInMillis();
        instance.add(2, -1);
        long timeInMillis4 = instance.getTimeInMillis();
        instance.add(2, -2);
        long timeInMillis5 = instance.getTimeInMillis();
        instance.add(2, -1);
        long timeInMillis6 = instance.getTimeInMillis();
        instance.add(2, -5);
        long timeInMillis7 = instance.getTimeInMillis();
        instance.add(2, -1);
        long timeInMillis8 = instance.getTimeInMillis();
        instance.add(2, -2);
        long timeInMillis9 = instance.getTimeInMillis();
        instance.add(2, -1);
        long timeInMillis10 = instance.getTimeInMillis();
        instance.add(2, -2);
        long timeInMillis11 = instance.getTimeInMillis();
        instance.add(2, -1);
        long timeInMillis12 = instance.getTimeInMillis();
        ArrayList<List<ImageEntity>> arrayList = new ArrayList<>();
        ArrayList<ImageEntity> arrayList2 = new ArrayList<>();
        arrayList.add(arrayList2);
        ArrayList<ImageEntity> arrayList3 = new ArrayList<>();
        arrayList.add(arrayList3);
        ArrayList<ImageEntity> arrayList4 = new ArrayList<>();
        arrayList.add(arrayList4);
        ArrayList<ImageEntity> arrayList5 = new ArrayList<>();
        arrayList.add(arrayList5);
        ArrayList<ImageEntity> arrayList6 = new ArrayList<>();
        arrayList.add(arrayList6);
        ArrayList<ImageEntity> arrayList7 = new ArrayList<>();
        arrayList.add(arrayList7);
        for (ImageEntity next : list) {
            if (next.getDeleteState() <= 0) {
                long time = next.getDate();
                // Each pair bounds one calendar month, with both ends exclusive. In month M the
                // windows are M-6, M-9, M-12, M-18, M-21 and M-24, in that type order.
                if (timeInMillis2 < time && time < timeInMillis) {
                    arrayList2.add(next);
                } else if (timeInMillis4 < time && time < timeInMillis3) {
                    arrayList3.add(next);
                } else if (timeInMillis6 < time && time < timeInMillis5) {
                    arrayList4.add(next);
                } else if (timeInMillis8 < time && time < timeInMillis7) {
                    arrayList5.add(next);
                } else if (timeInMillis10 < time && time < timeInMillis9) {
                    arrayList6.add(next);
                } else if (timeInMillis12 < time && time < timeInMillis11) {
                    arrayList7.add(next);
                }
            }
        }
        int i = StoryTypes.TYPE_MONTH_RANGE_START - 1;
        int i2 = 0;
        for (List<ImageEntity> list3 : arrayList) {
            i2++;
            addStory(list3, hashMap, list2, i + i2);
        }
    }

    private void createRandomPlaceStory(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        long currentTimeMillis = System.currentTimeMillis();
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(currentTimeMillis);
        // Only images at least eleven months old whose month-day key matches today's are used.
        instance.add(2, -11);
        long timeInMillis = instance.getTimeInMillis();
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        String todayKey = dateKeys.formatMonthDay(currentTimeMillis);
        ArrayList<List<ImageEntity>> arrayList = new ArrayList<>();
        List<ImageEntity> list3 = null;
        String str = null;
        for (ImageEntity next : list) {
            long time = next.getDate();
            String key = dateKeys.formatMonthDay(time);
            if (next.getDeleteState() <= 0 && time < timeInMillis && key.equals(todayKey)) {
                String day = dateKeys.formatDay(time);
                if (!day.equals(str)) {
                    list3 = new ArrayList<>();
                    arrayList.add(list3);
                    str = day;
                }
                list3.add(next);
            }
        }
        // Days with fewer than three images are dropped, then one remaining day is picked at
        // random.
        com.lb.library.CollectionUtils.removeIf(arrayList, group -> isSmallList((List<?>) group));
        if (!arrayList.isEmpty()) {
            Collections.shuffle(arrayList);
            addStory(arrayList.get(0), hashMap, list2, StoryTypes.TYPE_SAME_DATE);
        }
    }

    private void createWeekendStories(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        long currentTimeMillis = System.currentTimeMillis();
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(currentTimeMillis);
        instance.add(1, -1);
        // Month keys for this month one year back and two years back. Only images in those exact
        // months count.
        String lastYearMonth = dateKeys.formatMonth(instance.getTimeInMillis());
        instance.add(1, -1);
        String twoYearsAgoMonth = dateKeys.formatMonth(instance.getTimeInMillis());
        ArrayList<List<ImageEntity>> arrayList = new ArrayList<>();
        ArrayList<List<ImageEntity>> arrayList2 = new ArrayList<>();
        List<ImageEntity> list3 = null;
        List<ImageEntity> list4 = null;
        // Two anchors are kept. j anchors the two-years-ago run, and currentTimeMillis, reused,
        // anchors last year's run. Each holds the time of the newest image in its current run.
        long j = currentTimeMillis;
        for (ImageEntity next : list) {
            if (next.getDeleteState() <= 0) {
                long time = next.getDate();
                String month = dateKeys.formatMonth(next.getDate());
                if (lastYearMonth.equals(month)) {
                    instance.setTimeInMillis(time);
                    if (instance.get(7) == 7 || instance.get(7) == 1) {
                        // A weekend image more than two days (172800000 ms) older than the anchor
                        // starts a new run. Example: a Sunday 18:00 anchor and the Saturday 09:00
                        // before it are 33 hours apart and stay together; the previous Sunday
                        // starts a new run.
                        if (list3 == null || currentTimeMillis - time > 172800000) {
                            list3 = new ArrayList<>();
                            arrayList.add(list3);
                            currentTimeMillis = time;
                        }
                        list3.add(next);
                    }
                }
                if (twoYearsAgoMonth.equals(month)) {
                    instance.setTimeInMillis(time);
                    if (instance.get(7) == 7 || instance.get(7) == 1) {
                        if (list4 != null && j - time <= 172800000) {
                            time = j;
                        } else {
                            list4 = new ArrayList<>();
                            arrayList2.add(list4);
                        }
                        list4.add(next);
                    } else {
                        time = j;
                    }
                } else {
                    time = j;
                }
                // j moves only when a new two-years-ago run starts; every other path writes back
                // its old value.
                j = time;
            }
        }
        if (!arrayList.isEmpty()) {
            // The largest run wins. The sort is stable, so on a tie the newer run is kept.
            Collections.sort(arrayList, (o, o2) -> {
                return o2.size() - o.size();
            });
            addStory(arrayList.get(0), hashMap, list2, StoryTypes.TYPE_WEEKEND_LAST_YEAR);
        }
        if (!arrayList2.isEmpty()) {
            Collections.sort(arrayList2, (o, o2) -> {
                return o2.size() - o.size();
            });
            addStory(arrayList2.get(0), hashMap, list2, StoryTypes.TYPE_WEEKEND_TWO_YEARS_AGO);
        }
    }

    /**
     * Closes a run. i counts the day groups already closed, so i > 0 means the run spans two or
     * more days. The open group is appended to list2, which changes the caller's list. The run
     * needs five representatives and a title not already in list.
     */
    private void addGroupStory(List<ImageGroupEntity> list, List<ImageGroupEntity> list2, ImageGroupEntity imageGroupEntity, int i) {
        if (i > 0) {
            list2.add(imageGroupEntity);
            List<ImageEntity> pickRepresentatives = pickRepresentatives(list2);
            if (pickRepresentatives.size() >= 5 && isUniqueGroup(list, pickRepresentatives)) {
                ImageGroupEntity imageGroupEntity2 = new ImageGroupEntity();
                imageGroupEntity2.setKey(buildTitle(pickRepresentatives));
                imageGroupEntity2.getImages().addAll(pickRepresentatives);
                list.add(imageGroupEntity2);
            }
        }
    }

    /**
     * A group with null images counts as small; below three is the same minimum addStory uses.
     */
    public static boolean isSmallGroup(ImageGroupEntity imageGroupEntity) {
        return imageGroupEntity.getImages() == null || imageGroupEntity.getImages().size() < 3;
    }

    public static boolean isSmallList(List<?> list) {
        return list.size() < 3;
    }

    /**
     * Groups whose images carry more than one address always pass. A single-address group passes
     * only if no group in list already has its title as key.
     */
    private boolean isUniqueGroup(List<ImageGroupEntity> list, List<ImageEntity> list2) {
        String str = null;
        for (ImageEntity next : list2) {
            if (str == null) {
                str = next.getAddress();
            }
            if (str != null && !str.equals(next.getAddress())) {
                return true;
            }
        }
        String buildTitle = buildTitle(list2);
        for (ImageGroupEntity next2 : list) {
            if (next2.getKey().equals(buildTitle)) {
                return false;
            }
        }
        return true;
    }

    private void addStory(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2, int type) {
        addStoryWithMinSize(list, hashMap, list2, type, 3);
    }

    /**
     * Builds one story from list and puts it into hashMap, keyed by the new Story. Lists shorter
     * than minSize, or null, add nothing. list2 collects the images already used as covers in this
     * batch, so each story gets a different cover where possible.
     */
    private void addStoryWithMinSize(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2, int type, int minSize) {
        ArrayList<ImageEntity> arrayList = new ArrayList<>();
        if (list == null || list.size() < minSize) {
            return;
        }
        // With more than 30 images, the caller's list is shuffled in place and 30 random images
        // are taken. Every image taken gets this story type set on it.
        if (list.size() > 30) {
            Collections.shuffle(list);
            Iterator<ImageEntity> it = list.iterator();
            while (it.hasNext()) {
                ImageEntity next = it.next();
                next.setStoryType(type);
                arrayList.add(next);
                if (arrayList.size() >= 30) {
                    break;
                }
            }
        } else {
            for (ImageEntity obj : list) {
                obj.setStoryType(type);
                arrayList.add(obj);
            }
        }
        // Newest first, with ties going to the higher id first. Index 0 gives the end time and the
        // last index gives the start time.
        Collections.sort(arrayList, (o, o2) -> {
            return o.getDate() != o2.getDate() ? Long.compare(o2.getDate(), o.getDate()) : Long.compare(o2.getId(), o.getId());
        });
        if (!arrayList.isEmpty()) {
            Story story = new Story();
            story.setType(type);
            try {
                story.setEndTime(arrayList.get(0).getDate());
                story.setStartTime(arrayList.get(arrayList.size() - 1).getDate());
            } catch (Exception unused) {
            }
            if (StoryTypes.TYPE_TRIP_START <= type && type <= StoryTypes.TYPE_TRIP_END) {
                // up to three distinct addresses, in order of appearance
                ArrayList<String> arrayList2 = new ArrayList<>();
                String str2 = "";
                for (ImageEntity obj : arrayList) {
                    if (arrayList2.size() < 3) {
                        String address = obj.getAddress();
                        if (!str2.equals(address) && !arrayList2.contains(address)) {
                            String address2 = obj.getAddress();
                            arrayList2.add(address2);
                            str2 = address2;
                        }
                    }
                }
                story.setStoryAddress(joinAddresses(arrayList2));
            } else {
                // For other types the address of the oldest image is used. The branches below may
                // override it.
                Iterator<ImageEntity> it2 = arrayList.iterator();
                String lastAddress = "";
                while (it2.hasNext()) {
                    lastAddress = it2.next().getAddress();
                }
                story.setStoryAddress(lastAddress);
            }
            // Season types take a title built from the newest image. Address-year and person-trip
            // types take the newest image's address instead.
            if (StoryTypes.TYPE_SEASON_START <= type && type <= StoryTypes.TYPE_SEASON_END) {
                story.setStoryAddress(getMonthTitle(arrayList.get(0)));
            } else if (StoryTypes.TYPE_ADDRESS_YEAR_START <= type && type <= StoryTypes.TYPE_ADDRESS_YEAR_END) {
                story.setStoryAddress(arrayList.get(0).getAddress());
            } else if (StoryTypes.TYPE_PERSON_TRIP_START <= type && type <= StoryTypes.TYPE_PERSON_TRIP_END) {
                story.setStoryAddress(arrayList.get(0).getAddress());
            }

            // The cover is the oldest image not already used by an earlier story of this batch,
            // and it is then reserved in list2.
            for (int size = arrayList.size() - 1; size >= 0; size--) {
                ImageEntity imageEntity = arrayList.get(size);
                if (!list2.contains(imageEntity)) {
                    story.setCoverPath(imageEntity.getPath());
                    list2.add(imageEntity);
                    break;
                }
            }
            // If every image is already a cover, fall back to the newest one, which repeats
            // another story's cover.
            if (TextUtils.isEmpty(story.getCoverPath())) {
                story.setCoverPath(arrayList.get(0).getPath());
            }
            hashMap.put(story, arrayList);
        }
    }

    public static StoryGenerator getInstance() {
        if (instance == null) {
            instance = new StoryGenerator();
        }
        return instance;
    }

    /**
     * With one distinct address, the title is that address followed by the four-digit year of the
     * first image. With several, it is the distinct addresses concatenated in HashSet order, which
     * is not fixed.
     */
    private String buildTitle(List<ImageEntity> list) {
        HashSet<String> hashSet = new HashSet<>();
        for (ImageEntity next : list) {
            hashSet.add(next.getAddress());
        }
        StringBuilder sb = new StringBuilder();
        if (!list.isEmpty() && hashSet.size() == 1) {
            ImageEntity imageEntity = list.get(0);
            sb.append(imageEntity.getAddress());
            sb.append(new SimpleDateFormat("yyyy", Locale.ENGLISH).format(Long.valueOf(imageEntity.getDate())));
            return sb.toString();
        }
        Iterator<String> it = hashSet.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
        }
        return sb.toString();
    }

    private void createRecentDayStories(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        // Considers images from the last 730 days and takes up to two random days of three or more
        // images.
        long currentTimeMillis = System.currentTimeMillis() - 63072000000L;
        ArrayList<ImageGroupEntity> arrayList = new ArrayList<>();
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        ImageGroupEntity imageGroupEntity = null;
        String str = null;
        for (ImageEntity next : list) {
            if (next.getDeleteState() <= 0 && next.getDate() > currentTimeMillis) {
                String day = dateKeys.formatDay(next.getDate());
                if (imageGroupEntity == null || !day.equals(str)) {
                    ImageGroupEntity imageGroupEntity2 = new ImageGroupEntity();
                    arrayList.add(imageGroupEntity2);
                    imageGroupEntity = imageGroupEntity2;
                    str = day;
                }
                imageGroupEntity.setKey(day);
                imageGroupEntity.getImages().add(next);
            }
        }
        com.lb.library.CollectionUtils.removeIf(arrayList, group -> isSmallGroup((ImageGroupEntity) group));
        Collections.shuffle(arrayList);
        int min = Math.min(arrayList.size(), 2);
        for (int i = 0; i < min; i++) {
            addStory(arrayList.get(i).getImages(), hashMap, list2, StoryTypes.TYPE_ADDRESS_DAY_START + i);
        }
    }

    private void createRecentLocationStories(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        // 63072000000 ms is 730 days.
        long currentTimeMillis = System.currentTimeMillis() - 63072000000L;
        ArrayList<ImageGroupEntity> arrayList = new ArrayList<>();
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        ImageGroupEntity imageGroupEntity = null;
        String str = null;
        for (ImageEntity next : list) {
            if (next.getDeleteState() <= 0 && next.getDate() > currentTimeMillis) {
                String month = dateKeys.formatMonth(next.getDate());
                if (imageGroupEntity == null || !month.equals(str)) {
                    ImageGroupEntity imageGroupEntity2 = new ImageGroupEntity();
                    arrayList.add(imageGroupEntity2);
                    imageGroupEntity = imageGroupEntity2;
                    str = month;
                }
                imageGroupEntity.setKey(month);
                imageGroupEntity.getImages().add(next);
            }
        }
        com.lb.library.CollectionUtils.removeIf(arrayList, group -> isSmallGroup((ImageGroupEntity) group));
        Collections.shuffle(arrayList);
        // Takes up to four random month groups of three or more images.
        int min = Math.min(arrayList.size(), 4);
        for (int i = 0; i < min; i++) {
            addStory(arrayList.get(i).getImages(), hashMap, list2, StoryTypes.TYPE_ADDRESS_MONTH_START + i);
        }
        // 94608000000 ms is 1095 days.
        long currentTimeMillis2 = System.currentTimeMillis() - 94608000000L;
        // Sorts the caller's list in place, so later users of the same list see it ordered by
        // address. The sort is stable, so images of one address keep their earlier relative order.
        Collections.sort(list, (o, o2) -> {
            return o.getAddress().compareTo(o2.getAddress());
        });
        ArrayList<List<ImageGroupEntity>> arrayList2 = new ArrayList<>();
        List<ImageGroupEntity> list3 = null;
        String str2 = null;
        ImageGroupEntity imageGroupEntity3 = null;
        String str3 = null;
        for (ImageEntity next2 : list) {
            if (next2.getDeleteState() <= 0 && next2.getDate() > currentTimeMillis2) {
                String address = next2.getAddress();
                if (list3 == null || !address.equals(str2)) {
                    list3 = new ArrayList<>();
                    arrayList2.add(list3);
                    str2 = address;
                    imageGroupEntity3 = null;
                }
                String year = dateKeys.formatYear(next2.getDate());
                if (imageGroupEntity3 == null || !year.equals(str3)) {
                    imageGroupEntity3 = new ImageGroupEntity();
                    list3.add(imageGroupEntity3);
                    str3 = year;
                }
                imageGroupEntity3.setKey(year);
                imageGroupEntity3.getImages().add(next2);
            }
        }
        ArrayList<ImageGroupEntity> arrayList3 = new ArrayList<>();
        Iterator<List<ImageGroupEntity>> it = arrayList2.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            List<ImageGroupEntity> list4 = it.next();
            com.lb.library.CollectionUtils.removeIf(list4, group -> isSmallGroup((ImageGroupEntity) group));
            Collections.shuffle(list4);
            if (!list4.isEmpty()) {
                arrayList3.add(list4.get(0));
            }
            // At most five address lists contribute one random group each.
            if (arrayList3.size() >= 5) {
                break;
            }
        }
        for (int i2 = 0; i2 < arrayList3.size(); i2++) {
            addStory(arrayList3.get(i2).getImages(), hashMap, list2, StoryTypes.TYPE_ADDRESS_YEAR_START + i2);
        }
    }

    private void createLastMonthStory(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        if (!list.isEmpty()) {
            // Takes the month of the list's last image, which is the oldest month with
            // newest-first input. The window runs from its first day, 00:00, up to but not
            // including the next month's first day.
            ImageEntity imageEntity = list.get(list.size() - 1);
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(imageEntity.getDate());
            instance.set(5, 1);
            instance.set(11, 0);
            instance.set(12, 0);
            instance.set(13, 0);
            long timeInMillis = instance.getTimeInMillis();
            instance.add(2, 1);
            long timeInMillis2 = instance.getTimeInMillis();
            ArrayList<ImageEntity> arrayList = new ArrayList<>();
            for (ImageEntity next : list) {
                if (next.getDeleteState() <= 0 && timeInMillis <= next.getDate() && next.getDate() < timeInMillis2) {
                    arrayList.add(next);
                }
            }
            if (!arrayList.isEmpty()) {
                addStory(arrayList, hashMap, list2, StoryTypes.TYPE_FIRST_MONTH);
            }
        }
    }

    private void createRecentMonthStory(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        Date date = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // The cutoff is the first day of the previous month, so this covers last month and the
        // current one.
        instance.add(2, -1);
        instance.set(5, 1);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        long timeInMillis = instance.getTimeInMillis();
        ArrayList<ImageEntity> arrayList = new ArrayList<>();
        for (ImageEntity next : list) {
            if (next.getDeleteState() <= 0 && next.getDate() > timeInMillis) {
                arrayList.add(next);
            }
        }
        // An empty or short list is ignored by addStory.
        addStory(arrayList, hashMap, list2, StoryTypes.TYPE_RECENT_MONTH);
    }

    private void createLastYearStories(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        Date date = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        instance.set(2, 0);
        instance.set(5, 1);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        // The cutoff is 1 January of last year.
        instance.add(1, -1);
        long timeInMillis = instance.getTimeInMillis();
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        ArrayList<ImageGroupEntity> arrayList = new ArrayList<>();
        ImageGroupEntity imageGroupEntity = null;
        String str = null;
        for (ImageEntity next : list) {
            if (next.getDeleteState() <= 0) {
                long time = next.getDate();
                if (time > timeInMillis) {
                    String day = dateKeys.formatDay(time);
                    if (imageGroupEntity == null || !day.equals(str)) {
                        ImageGroupEntity imageGroupEntity2 = new ImageGroupEntity();
                        imageGroupEntity2.setKey(day);
                        arrayList.add(imageGroupEntity2);
                        imageGroupEntity = imageGroupEntity2;
                        str = day;
                    }
                    imageGroupEntity.getImages().add(next);
                }
            }
        }
        Collections.sort(arrayList, (o, o2) -> {
            return Long.compare(o2.getImages().size(), o.getImages().size());
        });
        // Biggest days first; types stop after TYPE_BEST_DAY_END.
        for (int i = 0; i < arrayList.size(); i++) {
            int i2 = StoryTypes.TYPE_BEST_DAY_START + i;
            addStory(arrayList.get(i).getImages(), hashMap, list2, i2);
            if (i2 >= StoryTypes.TYPE_BEST_DAY_END) {
                return;
            }
        }
    }

    private void createRecentWeekStories(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        Date date = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // Counts from the first day of the month two back.
        instance.add(2, -2);
        instance.set(5, 1);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        long timeInMillis = instance.getTimeInMillis();
        ArrayList<ImageEntity> arrayList = new ArrayList<>();
        ArrayList<ImageEntity> arrayList2 = new ArrayList<>();
        for (ImageEntity next : list) {
            if (next.getDeleteState() <= 0) {
                long time = next.getDate();
                if (time > timeInMillis) {
                    instance.setTimeInMillis(time);
                    int i = instance.get(7);
                    // DAY_OF_WEEK 1 is Sunday and 7 is Saturday, so this branch collects weekend
                    // images.
                    if (i <= 1 || i >= 7) {
                        arrayList2.add(next);
                    } else {
                        arrayList.add(next);
                    }
                }
            }
        }
        if (!arrayList.isEmpty()) {
            addStory(arrayList, hashMap, list2, StoryTypes.TYPE_RECENT_WEEKDAYS);
        }
        if (!arrayList2.isEmpty()) {
            addStory(arrayList2, hashMap, list2, StoryTypes.TYPE_RECENT_WEEKENDS);
        }
    }

    private void createYearlyWeekStories(List<ImageEntity> list, Map<Object, List<ImageEntity>> hashMap, List<ImageEntity> list2) {
        Date date = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        instance.add(1, -3);
        long timeInMillis = instance.getTimeInMillis();
        instance.setTimeInMillis(System.currentTimeMillis());
        // Moves to Monday of the current week and keeps the time of day. Which week that is
        // follows the locale's first day of the week.
        instance.set(7, 2);
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        long timeInMillis2 = instance.getTimeInMillis();

        ArrayList<ImageGroupEntity> arrayList = new ArrayList<>();
        String str = null;
        List<ImageEntity> list3 = null;
        for (ImageEntity next : list) {

            if (next.getDeleteState() <= 0) {
                long time = next.getDate();
                if (time > timeInMillis) {
                    // A new group starts whenever an image lies before the boundary. The boundary
                    // then moves back in whole weeks until the image is no longer before it.
                    if (list3 == null || time < timeInMillis2) {
                        while (time < timeInMillis2) {
                            timeInMillis2 -= 604800000;
                        }
                        ImageGroupEntity imageGroupEntity = new ImageGroupEntity();
                        imageGroupEntity.setKey(dateKeys.formatMonth(time));
                        arrayList.add(imageGroupEntity);
                        list3 = imageGroupEntity.getImages();
                    }
                    list3.add(next);
                }
            }
        }
        HashMap<String, List<ImageEntity>> hashMap2 = new HashMap<>();
        List<ImageEntity> list4 = null;
        // Adjacent groups with the same month key are compared with the largest group so far of
        // that key, and a larger one replaces the map entry.
        for (ImageGroupEntity next2 : arrayList) {
            if (str == null) {
                str = next2.getKey();
                hashMap2.put(str, next2.getImages());
                list4 = next2.getImages();
            }
            if (!next2.getKey().equals(str)) {
                str = next2.getKey();
                hashMap2.put(str, next2.getImages());
                list4 = next2.getImages();
            } else if (next2.getImages().size() > list4.size()) {
                hashMap2.put(str, next2.getImages());
                list4 = next2.getImages();
            }
        }
        ArrayList<List<ImageEntity>> arrayList2 = new ArrayList<>();
        for (Map.Entry<String, List<ImageEntity>> entry : hashMap2.entrySet()) {
            arrayList2.add(entry.getValue());
        }
        // HashMap order is unspecified, so the order among equal sizes is not fixed.
        Collections.sort(arrayList2, (o, o2) -> {
            return o2.size() - o.size();
        });
        int i = StoryTypes.TYPE_BEST_WEEK_START - 1;
        for (List<ImageEntity> list5 : arrayList2) {
            i++;
            addStory(list5, hashMap, list2, i);
            if (i >= StoryTypes.TYPE_BEST_WEEK_END) {
                return;
            }
        }
    }

    /**
     * Passes the 0-based month and whether latitude is positive, the same inputs
     * createSeasonStories uses for grouping.
     */
    public String getMonthTitle(ImageEntity imageEntity) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(imageEntity.getDate());
        return StoryTitles.getGroupTitle(instance.get(2), imageEntity.getLatitude() > 0.0d);
    }

    /**
     * Formats one to three addresses; an empty or longer list gives an empty string.
     */
    public String joinAddresses(List<String> list) {
        if (list.size() == 1) {
            return list.get(0);
        }
        if (list.size() == 2) {
            return com.lb.library.AppContext.getInstance().getContext().getString(StringIds.story_two_addresses, list.get(0), list.get(1));
        }
        if (list.size() == 3) {
            return com.lb.library.AppContext.getInstance().getContext().getString(StringIds.story_three_addresses, list.get(0), list.get(1), list.get(2));
        }
        return "";
    }

    public void generate() {
        if (AppConfig.enableStory) {
            boolean z;
            long currentTimeMillis = System.currentTimeMillis();
            long sameDateTime = MusicSettings.getInstance().getLong("_story_time_same_date");
            Format format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Compares calendar days in the default locale and time zone, so the same-date story
            // is rebuilt at most once a day however often generate runs.
            boolean equals = format.format(Long.valueOf(currentTimeMillis)).equals(format.format(Long.valueOf(sameDateTime)));
            boolean personEnabled = AppSettings.getInstance().isPersonEnabled();
            boolean z3 = false;
            // The time-based batch sits inside this check, so it is also considered at most once
            // per calendar day. It then runs only when more than seven days (604800000 ms) have
            // passed since the last successful insert.
            if (!equals) {
                List<ImageEntity> images = DataManager.getInstance().queryStoryImages(personEnabled);
                HashMap<Object, List<ImageEntity>> hashMap = new HashMap<>();
                ArrayList<ImageEntity> arrayList = new ArrayList<>();
                createRandomPlaceStory(images, hashMap, arrayList);
                // Old same-date stories are removed even when nothing replaces them.
                DataManager.getInstance().deleteStories(StoryTypes.GROUP_SAME_DATE);
                // The day stamp is stored even when no story was produced, so an empty result is
                // not retried until the next day.
                MusicSettings.getInstance().putLong("_story_time_same_date", currentTimeMillis);
                if (!hashMap.isEmpty()) {
                    z3 = DataManager.getInstance().insertStories(hashMap);
                    // Cleared so the same-date story is not inserted again with the time batch.
                    // The cover list is kept, so the time stories avoid reusing its cover.
                    hashMap.clear();
                }
                // abs also triggers a rebuild when the clock has moved back by more than seven
                // days.
                if (Math.abs(currentTimeMillis - MusicSettings.getInstance().getLong("_story_time")) > 604800000) {
                    createWeekStories(images, hashMap, arrayList);
                    createFestivalStories(images, hashMap, arrayList);
                    createLastMonthStory(images, hashMap, arrayList);
                    createMonthRangeStories(images, hashMap, arrayList);
                    createMonthStories(images, hashMap, arrayList);
                    createWeekdayMonthStories(images, hashMap, arrayList);
                    createYearlyWeekStories(images, hashMap, arrayList);
                    createWeekendStories(images, hashMap, arrayList);
                    createRecentMonthStory(images, hashMap, arrayList);
                    createRecentWeekStories(images, hashMap, arrayList);
                    createWeekdayStories(images, hashMap, arrayList);
                    createLargestGroupStory(images, hashMap, arrayList);
                    createQuarterStories(images, hashMap, arrayList);
                    createLastYearStories(images, hashMap, arrayList);
                    // Existing time stories are deleted only when a replacement batch exists. The
                    // stamp advances only after a successful insert, so a failed insert is retried
                    // on a later day.
                    if (!hashMap.isEmpty()) {
                        DataManager.getInstance().deleteStories(StoryTypes.GROUP_TIME);
                        if (DataManager.getInstance().insertStories(hashMap)) {
                            MusicSettings.getInstance().putLong("_story_time", currentTimeMillis);
                            z3 = true;
                        }
                        MusicSettings.getInstance().setStoryTag("");
                    }
                }
            } else {
                z3 = false;
            }
            // The address batch has its own weekly stamp and does not depend on the same-day check
            // above. It also needs the location setting.
            if (Math.abs(currentTimeMillis - MusicSettings.getInstance().getLong("_story_address")) > 604800000 && AppSettings.getInstance().isLocationEnabled()) {
                HashMap<Object, List<ImageEntity>> hashMap2 = new HashMap<>();
                ArrayList<ImageEntity> arrayList2 = new ArrayList<>();
                List<ImageEntity> addressImages = DataManager.getInstance().queryAddressImages(false);
                // These four share one image list and one cover list. createRecentLocationStories
                // sorts that list by address in place, so createRecentDayStories receives it in
                // that order.
                createLocationStories(addressImages, hashMap2, arrayList2);
                createSeasonStories(addressImages, hashMap2, arrayList2);
                createRecentLocationStories(addressImages, hashMap2, arrayList2);
                createRecentDayStories(addressImages, hashMap2, arrayList2);
                if (!hashMap2.isEmpty()) {
                    DataManager.getInstance().deleteStories(StoryTypes.GROUP_ADDRESS);
                    if (DataManager.getInstance().insertStories(hashMap2)) {
                        MusicSettings.getInstance().putLong("_story_address", currentTimeMillis);
                        z3 = true;
                    }
                }
            }
            long personTime = MusicSettings.getInstance().getLong("_story_address_person");
            // Person trips run only with the person setting on, the location setting on, and more
            // than seven days since their last successful insert.
            if (!personEnabled || Math.abs(currentTimeMillis - personTime) <= 604800000 || !AppSettings.getInstance().isLocationEnabled()) {
                z = z3;
            } else {
                HashMap<Object, List<ImageEntity>> hashMap3 = new HashMap<>();
                ArrayList<ImageEntity> arrayList3 = new ArrayList<>();
                createTripStories(DataManager.getInstance().queryAddressImages(true), hashMap3, arrayList3);
                if (!hashMap3.isEmpty()) {
                    DataManager.getInstance().deleteStories(StoryTypes.GROUP_ADDRESS_PERSON);
                    if (DataManager.getInstance().insertStories(hashMap3)) {
                        MusicSettings.getInstance().putLong("_story_address_person", currentTimeMillis);
                        z = true;
                    } else {
                        z = z3;
                    }
                } else {
                    z = z3;
                }
            }
            // z is true if any batch was inserted; one event covers all of them.
            if (z) {
                MainThreadEventBus.getInstance().post(StoryChangedEvent.create());
            }
        }
    }
}
