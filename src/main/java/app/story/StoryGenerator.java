/*
 * Builds photo stories from the gallery's image list and stores them through DataManager in
 * separate batches. generate() is the entry point. It loads images and runs several create*
 * methods, each of which groups images by a time window, weekday, season or address and passes
 * every chosen group to addStoryWithMinSize. It then deletes that batch's old story group and
 * inserts the new stories. The creators of one batch share a stories map (each Story to its
 * images) and a covers list that keeps covers apart. Timestamps in MusicSettings limit the
 * same-date story to once a day and hold each other batch back for seven days after a successful
 * insert.
 */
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
 * Most creators walk the image list once and open a new group whenever an image's date key differs
 * from the previous kept image. Each group therefore holds one key only while the list stays in
 * date order; an unordered list splits one key into several groups. Every creator filters out
 * images whose getDeleteState() is above 0.
 */
public class StoryGenerator {
    /**
     * Created lazily by getInstance. The class keeps no other state, so all working data lives in
     * locals and in the map and list passed between methods.
     */
    private static StoryGenerator instance;

    private StoryGenerator() {
    }

    /**
     * Groups images newer than January 1 of the year two years back by their formatYear key and
     * gives each group the next type up from TYPE_YEAR_START. In year Y the cutoff is the start of
     * Y-2, so a date-ordered list yields at most three groups (Y, Y-1, Y-2) with types
     * TYPE_YEAR_START to TYPE_YEAR_START+2.
     */
    private void createMonthStories(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The year is moved back before the month, day and time are reset, so the cutoff falls on
        // January 1 two years back.
        calendar.add(Calendar.YEAR, -2);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long cutoff = calendar.getTimeInMillis();
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        ArrayList<ImageGroupEntity> groups = new ArrayList<>();
        ImageGroupEntity currentGroup = null;
        String previousYear = null;
        for (ImageEntity image : images) {
            if (image.getDeleteState() <= 0 && cutoff < image.getDate()) {
                String year = dateKeys.formatYear(image.getDate());
                if (currentGroup == null || !year.equals(previousYear)) {
                    ImageGroupEntity newGroup = new ImageGroupEntity();
                    groups.add(newGroup);
                    currentGroup = newGroup;
                    previousYear = year;
                }
                currentGroup.getImages().add(image);
            }
        }
        // Starting one below TYPE_YEAR_START lets the increment at the top of the loop give the
        // first group TYPE_YEAR_START. A group that addStory rejects for having fewer than three
        // images still uses up its type.
        int type = StoryTypes.TYPE_YEAR_START - 1;
        for (ImageGroupEntity group : groups) {
            type++;
            addStory(group.getImages(), stories, covers, type);
        }
    }

    /**
     * Finds the month with the most images within the current year and the four before it, and
     * stores that month as the single TYPE_BEST_MONTH story.
     */
    private void createLargestGroupStory(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Fields are reset to January 1 first and four years are subtracted afterwards, so in year
        // Y the cutoff is the start of Y-4.
        calendar.add(Calendar.YEAR, -4);
        long cutoff = calendar.getTimeInMillis();
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        ArrayList<ImageGroupEntity> groups = new ArrayList<>();
        ImageGroupEntity currentGroup = null;
        String previousMonth = null;
        for (ImageEntity image : images) {
            if (image.getDeleteState() <= 0) {
                long time = image.getDate();
                if (time > cutoff) {
                    String month = dateKeys.formatMonth(time);
                    if (currentGroup == null || !month.equals(previousMonth)) {
                        currentGroup = new ImageGroupEntity();
                        currentGroup.setKey(month);
                        groups.add(currentGroup);
                        previousMonth = month;
                    }
                    currentGroup.getImages().add(image);
                }
            }
        }
        if (!groups.isEmpty()) {
            // Sorting by descending size is stable, so when several months have the same count,
            // the month met first in the list wins.
            Collections.sort(groups, (o, o2) -> {
                return Long.compare(o2.getImages().size(), o.getImages().size());
            });
            addStory(groups.get(0).getImages(), stories, covers, StoryTypes.TYPE_BEST_MONTH);
        }
    }

    /**
     * Uses the same window as createLargestGroupStory, groups images by year and quarter, and
     * makes stories from the biggest quarters first.
     */
    private void createQuarterStories(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.YEAR, -4);
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        long cutoff = calendar.getTimeInMillis();
        ArrayList<ImageGroupEntity> groups = new ArrayList<>();
        ImageGroupEntity currentGroup = null;
        String previousKey = null;
        for (ImageEntity image : images) {
            if (image.getDeleteState() <= 0) {
                long time = image.getDate();
                if (time > cutoff) {
                    // The calendar is reused for the quarter lookup. This works only because the
                    // cutoff was already read from it.
                    calendar.setTimeInMillis(time);
                    // MONTH is zero-based, so months 0-2 give quarter 1 and months 9-11 give
                    // quarter 4. For example, August (7) gives 7/3+1 = 3.
                    int quarter = calendar.get(Calendar.MONTH) / 3 + 1;
                    // The key is the year text followed by the quarter digit, so the same quarter
                    // of different years never merges.
                    String key = dateKeys.formatYear(time) + quarter;
                    if (currentGroup == null || !key.equals(previousKey)) {
                        currentGroup = new ImageGroupEntity();
                        currentGroup.setKey(key);
                        groups.add(currentGroup);
                        previousKey = key;
                    }
                    currentGroup.getImages().add(image);
                }
            }
        }
        Collections.sort(groups, (o, o2) -> {
            return Long.compare(o2.getImages().size(), o.getImages().size());
        });
        for (int i = 0; i < groups.size(); i++) {
            // Types run from TYPE_QUARTER_START upward, and the loop returns right after the story
            // typed TYPE_QUARTER_END. The largest quarters get the lowest types, and a quarter too
            // small for addStory still uses up its type.
            int type = StoryTypes.TYPE_QUARTER_START + i;
            addStory(groups.get(i).getImages(), stories, covers, type);
            if (type >= StoryTypes.TYPE_QUARTER_END) {
                return;
            }
        }
    }

    /**
     * Picks the busiest single day of the seven days before today's midnight and stores it as
     * TYPE_WEEK_BEST_DAY.
     */
    private void createWeekStories(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        ArrayList<ImageGroupEntity> groups = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long todayStart = calendar.getTimeInMillis();
        // 604800000 ms is seven days. The window runs from midnight seven days ago up to today's
        // midnight, so images taken later today fall outside it.
        long weekAgo = todayStart - 604800000;
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        ImageGroupEntity currentGroup = null;
        String previousDay = null;
        for (ImageEntity image : images) {
            if (image.getDeleteState() <= 0 && todayStart >= image.getDate() && image.getDate() >= weekAgo) {
                String day = dateKeys.formatDay(image.getDate());
                if (currentGroup == null || !day.equals(previousDay)) {
                    ImageGroupEntity newGroup = new ImageGroupEntity();
                    groups.add(newGroup);
                    currentGroup = newGroup;
                    previousDay = day;
                }
                currentGroup.setKey(day);
                currentGroup.getImages().add(image);
            }
        }
        int limit = Math.min(groups.size(), 7);
        int largest = 0;
        int largestIndex = 0;
        // Only the first seven groups are compared. The strict > keeps the first group in list
        // order among days of equal size, and because largest starts at 0, any non-empty group can
        // win.
        for (int i = 0; i < limit; i++) {
            int size = groups.get(i).getImages().size();
            if (size > largest) {
                largestIndex = i;
                largest = size;
            }
        }
        if (!groups.isEmpty()) {
            addStory(groups.get(largestIndex).getImages(), stories, covers, StoryTypes.TYPE_WEEK_BEST_DAY);
        }
    }

    /**
     * Gathers every kept image for which both TextFormatter.isDateMatch and isTimeMatch accept its
     * timestamp into one TYPE_FESTIVAL story. The list still needs three images for addStory to
     * keep it.
     */
    private void createFestivalStories(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        ArrayList<ImageEntity> festivalImages = new ArrayList<>();
        for (ImageEntity image : images) {
            if (image.getDeleteState() <= 0 && TextFormatter.isDateMatch(image.getDate()) && TextFormatter.isTimeMatch(image.getDate())) {
                festivalImages.add(image);
            }
        }
        if (!festivalImages.isEmpty()) {
            addStory(festivalImages, stories, covers, StoryTypes.TYPE_FESTIVAL);
        }
    }

    /**
     * Chooses up to 30 images for a multi-day run. The first image of each group is always taken,
     * the rest are random picks from the remaining images, and the result is sorted newest first.
     * Example: day groups of 20, 15 and 10 images give 3 first images plus 27 of the 42 others, 30
     * in all. With more than 30 groups every first image is still taken, so the result can exceed
     * 30.
     */
    private List<ImageEntity> pickRepresentatives(List<ImageGroupEntity> groups) {
        ArrayList<ImageEntity> representatives = new ArrayList<>();
        ArrayList<ImageEntity> others = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            List<ImageEntity> images = groups.get(i).getImages();
            if (!images.isEmpty()) {
                representatives.add(images.get(0));
            }
            others.addAll(images.subList(1, images.size()));
        }
        // The shuffle makes the filler a random sample, so two runs over the same photos can
        // produce different story contents.
        Collections.shuffle(others);
        for (ImageEntity image : others) {
            if (representatives.size() >= 30) {
                break;
            }
            representatives.add(image);
        }
        Collections.sort(representatives, (o, o2) -> {
            return Long.compare(o2.getDate(), o.getDate());
        });
        return representatives;
    }

    /**
     * Splits images that carry an address into runs of one address on dates at most one day apart,
     * keeping each date of a run as its own day group. Runs are stored as person-trip stories from
     * TYPE_PERSON_TRIP_START up to TYPE_PERSON_TRIP_END. addGroupStory accepts a run only if it
     * spans at least two dates and yields five or more representatives.
     */
    private void createTripStories(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        ArrayList<ImageGroupEntity> runs = new ArrayList<>();
        ArrayList<ImageGroupEntity> dayGroups = new ArrayList<>();
        ImageGroupEntity currentGroup = new ImageGroupEntity();
        int groupCount = 0;
        long lastDay = 0;
        String lastDate = null;
        String lastAddress = null;
        for (ImageEntity image : images) {
            if (image.getDeleteState() <= 0) {
                String address = image.getAddress();
                if (!TextUtils.isEmpty(address)) {
                    // lastDay still being 0 marks the first addressed image, which opens the first
                    // day group without any comparison.
                    if (lastDay == 0) {
                        String dateText = simpleDateFormat.format(Long.valueOf(image.getDate()));
                        Date parsed = null;
                        try {
                            // Formatting to yyyy-MM-dd and parsing back gives local midnight of
                            // the image's day. Adjacent dates therefore differ by 86400000 ms on
                            // ordinary days.
                            parsed = simpleDateFormat.parse(dateText);
                        } catch (ParseException unused) {
                        }
                        if (parsed != null) {
                            lastDay = parsed.getTime();
                        }
                        currentGroup.setKey(dateText);
                        currentGroup.getImages().add(image);
                        lastDate = dateText;
                        lastAddress = address;
                    } else {
                        String dateText = simpleDateFormat.format(Long.valueOf(image.getDate()));
                        Date parsed = null;
                        try {
                            parsed = simpleDateFormat.parse(dateText);
                        } catch (ParseException unused) {
                        }
                        long day = parsed != null ? parsed.getTime() : 0L;
                        // same place on consecutive days continues the trip
                        if (address.equals(lastAddress) && lastDay - day <= 86400000) {
                            // An image on the same date joins the open day group. A new date
                            // closes that group into dayGroups and increments groupCount, which
                            // counts only closed day groups.
                            if (dateText.equals(lastDate)) {
                                currentGroup.getImages().add(image);
                            } else {
                                dayGroups.add(currentGroup);
                                groupCount++;
                                currentGroup = new ImageGroupEntity();
                                currentGroup.setKey(dateText);
                                currentGroup.getImages().add(image);
                            }
                        } else {
                            // A different address or a gap of more than a day ends the run.
                            // addGroupStory appends the open group to dayGroups, dayGroups is
                            // cleared here, and the current image starts a fresh run.
                            addGroupStory(runs, dayGroups, currentGroup, groupCount);
                            dayGroups.clear();
                            currentGroup = new ImageGroupEntity();
                            currentGroup.setKey(dateText);
                            currentGroup.getImages().add(image);
                            groupCount = 0;
                        }
                        lastAddress = address;
                        lastDate = dateText;
                        lastDay = day;
                    }
                }
            }
        }
        // The last run is still open after the loop, so it is closed here by the same rule.
        addGroupStory(runs, dayGroups, currentGroup, groupCount);
        for (int i = 0; i < runs.size() && StoryTypes.TYPE_PERSON_TRIP_START + i <= StoryTypes.TYPE_PERSON_TRIP_END; i++) {
            // Runs are typed in list order, not by size. The minimum of 5 matches the threshold
            // addGroupStory already applied, so every accepted run within the type range is kept.
            addStoryWithMinSize(runs.get(i).getImages(), stories, covers, StoryTypes.TYPE_PERSON_TRIP_START + i, 5);
        }
    }

    /**
     * Splits one list into runs, assuming newest-first order. A run starts at an image and takes
     * each following image up to 90 days (7776000000 ms) older than that first image. Runs of at
     * least 3 images go into runsByStart, keyed by their first image's time. Within one call, only
     * one run is kept per calendar year of that first image: a later run of the same year replaces
     * the stored one.
     */
    private void addYearlyGroups(Calendar calendar, List<ImageEntity> images, Map<Long, ImageGroupEntity> runsByStart) {
        ImageGroupEntity run;
        HashMap<Integer, Long> runStartByYear = new HashMap<>();
        ImageGroupEntity currentRun = null;
        long runStart = 0;
        for (ImageEntity image : images) {
            long time = image.getDate();
            // Example: images at t, t-30 days and t-100 days. The third is 100 days older than t,
            // which is more than 90, so the two-image run is closed (and dropped for being under
            // three) and a new run starts at t-100 days. A runStart of 0 also forces a new run.
            if (currentRun == null || runStart == 0 || runStart - time > 7776000000L) {
                // Runs under three images are dropped without touching either map.
                if (!(currentRun == null || currentRun.getImages().size() < 3)) {
                    // The key holds the run's start time as text, written when the run was opened,
                    // so parsing it recovers that time.
                    long start = Long.parseLong(currentRun.getKey());
                    calendar.setTimeInMillis(start);
                    int year = calendar.get(Calendar.YEAR);
                    Long previousStart = runStartByYear.get(year);
                    if (!(previousStart == null || previousStart <= 0)) {
                        runsByStart.remove(previousStart);
                    }
                    runStartByYear.put(year, start);
                    runsByStart.put(start, currentRun);
                }
                run = new ImageGroupEntity();
                run.setKey(String.valueOf(time));
                runStart = time;
            } else {
                run = currentRun;
            }
            run.getImages().add(image);
            currentRun = run;
        }
        // The last run is never closed inside the loop, so the same store step repeats after it.
        if (!(currentRun == null || currentRun.getImages().size() < 3)) {
            long start = Long.parseLong(currentRun.getKey());
            calendar.setTimeInMillis(start);
            int year = calendar.get(Calendar.YEAR);
            Long previousStart = runStartByYear.get(year);
            if (!(previousStart == null || previousStart <= 0)) {
                runsByStart.remove(previousStart);
            }
            runStartByYear.put(year, start);
            runsByStart.put(start, currentRun);
        }
    }

    /**
     * Sorts images from the start of last year onward into four lists by StoryTitles.getGroupType.
     * Each list is split into runs by addYearlyGroups, and stories are made from the newest runs.
     */
    private void createSeasonStories(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.YEAR, -1);
        long cutoff = calendar.getTimeInMillis();
        ArrayList<ImageEntity> spring = new ArrayList<>();
        ArrayList<ImageEntity> summer = new ArrayList<>();
        ArrayList<ImageEntity> autumn = new ArrayList<>();
        ArrayList<ImageEntity> winter = new ArrayList<>();
        for (ImageEntity image : images) {
            if (image.getDeleteState() <= 0) {
                long time = image.getDate();
                // This is a break, not a continue: the first kept image older than the cutoff ends
                // the scan. All recent images are covered only when the list is ordered newest
                // first.
                if (time < cutoff) {
                    break;
                }
                calendar.setTimeInMillis(time);
                // The zero-based month and whether latitude is above 0 go to getGroupType. A
                // result of 1 to 4 picks a list, and any other result drops the image.
                int groupType = StoryTitles.getGroupType(calendar.get(Calendar.MONTH), image.getLatitude() > 0.0d);
                if (groupType == 1) {
                    spring.add(image);
                } else if (groupType == 2) {
                    summer.add(image);
                } else if (groupType == 3) {
                    autumn.add(image);
                } else if (groupType == 4) {
                    winter.add(image);
                }
            }
        }
        // All four calls share runsByStart, so runs from every list compete in one ordering by
        // start time.
        HashMap<Long, ImageGroupEntity> runsByStart = new HashMap<>();
        addYearlyGroups(calendar, spring, runsByStart);
        addYearlyGroups(calendar, summer, runsByStart);
        addYearlyGroups(calendar, autumn, runsByStart);
        addYearlyGroups(calendar, winter, runsByStart);
        ArrayList<Long> starts = new ArrayList<>(runsByStart.keySet());
        // Start times sorted newest first set the type order, so the newest run gets
        // TYPE_SEASON_START.
        Collections.sort(starts, (o, o2) -> {
            return Long.compare(o2, o);
        });
        int type = StoryTypes.TYPE_SEASON_START - 1;
        for (Long start : starts) {
            type++;
            // The first type past TYPE_SEASON_END ends the method. Every stored run already has
            // three or more images, so addStory keeps each run that gets a type.
            if (type > StoryTypes.TYPE_SEASON_END) {
                return;
            }
            ImageGroupEntity run = runsByStart.get(start);
            if (run != null) {
                addStory(run.getImages(), stories, covers, type);
            }
        }
    }


    /**
     * Splits this year's images into a weekday list and a weekend list and makes one story from
     * each.
     */
    private void createWeekdayStories(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long cutoff = calendar.getTimeInMillis();
        ArrayList<ImageEntity> weekdays = new ArrayList<>();
        ArrayList<ImageEntity> weekends = new ArrayList<>();
        for (ImageEntity image : images) {
            if (image.getDeleteState() <= 0) {
                long time = image.getDate();
                if (time > cutoff) {
                    calendar.setTimeInMillis(time);
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    // Calendar.SUNDAY is 1 and SATURDAY is 7, the two ends of DAY_OF_WEEK's range,
                    // so this test is true only for Saturday and Sunday.
                    if (dayOfWeek <= Calendar.SUNDAY || dayOfWeek >= Calendar.SATURDAY) {
                        weekends.add(image);
                    } else {
                        weekdays.add(image);
                    }
                }
            }
        }
        if (!weekdays.isEmpty()) {
            addStory(weekdays, stories, covers, StoryTypes.TYPE_YEAR_WEEKDAYS);
        }
        if (!weekends.isEmpty()) {
            addStory(weekends, stories, covers, StoryTypes.TYPE_YEAR_WEEKENDS);
        }
    }

    /**
     * Splits the images into runs of dates at most one day apart, regardless of address. Runs that
     * reach 30 representatives become trip stories from TYPE_TRIP_START up to TYPE_TRIP_END.
     */
    private void createLocationStories(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        ArrayList<ImageGroupEntity> runs = new ArrayList<>();
        ArrayList<ImageGroupEntity> dayGroups = new ArrayList<>();
        ImageGroupEntity currentGroup = new ImageGroupEntity();
        // i is used only by the final loop, which assigns types from TYPE_TRIP_START in run order
        // and stops at TYPE_TRIP_END.
        int i = 0;
        long lastDay = 0;
        String lastDate = null;
        int groupCount = 0;
        for (ImageEntity image : images) {
            if (image.getDeleteState() <= 0) {
                if (lastDay == 0) {
                    String dateText = simpleDateFormat.format(Long.valueOf(image.getDate()));
                    Date parsed = null;
                    try {
                        parsed = simpleDateFormat.parse(dateText);
                    } catch (ParseException unused) {
                    }
                    if (parsed != null) {
                        lastDay = parsed.getTime();
                    }
                    currentGroup.setKey(dateText);
                    currentGroup.getImages().add(image);
                    lastDate = dateText;
                } else {
                    String dateText = simpleDateFormat.format(Long.valueOf(image.getDate()));
                    Date parsed = null;
                    try {
                        parsed = simpleDateFormat.parse(dateText);
                    } catch (ParseException unused) {
                    }
                    long day = parsed != null ? parsed.getTime() : 0L;
                    // groupCount < 9 caps a run at ten day groups. Traced: after nine closed
                    // groups, the tenth group opens with one image. The next image fails this test
                    // even on the same date, so the run closes with that one-image tenth day and
                    // the rest of the day starts a new run.
                    if (lastDay - day <= 86400000 && groupCount < 9) {
                        if (dateText.equals(lastDate)) {
                            currentGroup.getImages().add(image);
                        } else {
                            dayGroups.add(currentGroup);
                            groupCount++;
                            currentGroup = new ImageGroupEntity();
                            currentGroup.setKey(dateText);
                            currentGroup.getImages().add(image);
                        }
                    } else {
                        // A run of a single date (groupCount 0) is discarded. With at most ten day
                        // groups, pickRepresentatives returns at most 30 images, so the >= 30 test
                        // keeps only runs of at least 30 images, each trimmed to exactly 30.
                        if (groupCount > 0) {
                            dayGroups.add(currentGroup);
                            List<ImageEntity> representatives = pickRepresentatives(dayGroups);
                            if (representatives.size() >= 30 && isUniqueGroup(runs, representatives)) {
                                ImageGroupEntity run = new ImageGroupEntity();
                                run.setKey(buildTitle(representatives));
                                run.getImages().addAll(representatives);
                                runs.add(run);
                            }
                        }
                        dayGroups.clear();
                        currentGroup = new ImageGroupEntity();
                        currentGroup.setKey(dateText);
                        currentGroup.getImages().add(image);
                        groupCount = 0;
                    }
                    lastDate = dateText;
                    lastDay = day;
                }
            }
        }
        // Closes the run still open after the loop, by the same rules.
        if (groupCount > 0) {
            dayGroups.add(currentGroup);
            List<ImageEntity> representatives = pickRepresentatives(dayGroups);
            if (representatives.size() >= 30 && isUniqueGroup(runs, representatives)) {
                ImageGroupEntity run = new ImageGroupEntity();
                run.setKey(buildTitle(representatives));
                run.getImages().addAll(representatives);
                runs.add(run);
            }
        }
        while (i < runs.size() && StoryTypes.TYPE_TRIP_START + i <= StoryTypes.TYPE_TRIP_END) {
            addStory(runs.get(i).getImages(), stories, covers, StoryTypes.TYPE_TRIP_START + i);
            i++;
        }
    }

    /**
     * Builds five stories, one for each weekday from Monday to Friday. Each uses all images of
     * that weekday older than its own cut: seven months for Monday, two for Tuesday, five for
     * Wednesday, three for Thursday and four for Friday.
     */
    private void createWeekdayMonthStories(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The cuts are the current moment moved back by whole months, not truncated to midnight.
        // Each add continues from the previous one, so steps of -2, -1, -1, -1 and -2 give 2, 3,
        // 4, 5 and 7 months back.
        calendar.add(Calendar.MONTH, -2);
        long twoMonthsBack = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        long threeMonthsBack = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        long fourMonthsBack = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        long fiveMonthsBack = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -2);
        long sevenMonthsBack = calendar.getTimeInMillis();
        ArrayList<List<ImageEntity>> buckets = new ArrayList<>();
        ArrayList<ImageEntity> mondays = new ArrayList<>();
        buckets.add(mondays);
        ArrayList<ImageEntity> tuesdays = new ArrayList<>();
        buckets.add(tuesdays);
        ArrayList<ImageEntity> wednesdays = new ArrayList<>();
        buckets.add(wednesdays);
        ArrayList<ImageEntity> thursdays = new ArrayList<>();
        buckets.add(thursdays);
        ArrayList<ImageEntity> fridays = new ArrayList<>();
        buckets.add(fridays);
        for (ImageEntity image : images) {
            if (image.getDeleteState() <= 0) {
                long time = image.getDate();
                calendar.setTimeInMillis(time);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                // Weekdays exclude each other, so the order of these tests does not change where
                // an image goes. There is no lower bound, so images from the whole list qualify.
                if (time < sevenMonthsBack && dayOfWeek == Calendar.MONDAY) {
                    mondays.add(image);
                } else if (time < twoMonthsBack && dayOfWeek == Calendar.TUESDAY) {
                    tuesdays.add(image);
                } else if (time < fiveMonthsBack && dayOfWeek == Calendar.WEDNESDAY) {
                    wednesdays.add(image);
                } else if (time < threeMonthsBack && dayOfWeek == Calendar.THURSDAY) {
                    thursdays.add(image);
                } else if (time < fourMonthsBack && dayOfWeek == Calendar.FRIDAY) {
                    fridays.add(image);
                }
            }
        }
        // Buckets were added Monday to Friday, so Monday gets TYPE_WEEKDAY_START and Friday gets
        // TYPE_WEEKDAY_START + 4. A small bucket is skipped by addStory but keeps its type slot.
        int baseType = StoryTypes.TYPE_WEEKDAY_START - 1;
        int offset = 0;
        for (List<ImageEntity> bucket : buckets) {
            offset++;
            addStory(bucket, stories, covers, baseType + offset);
        }
    }

    /**
     * Builds up to six stories, each from one whole calendar month six, nine, twelve, eighteen,
     * twenty-one or twenty-four months before the current month.
     */
    private void createMonthRangeStories(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The month is moved first and the day and time are reset afterwards, so fiveMonthsBack is
        // the start of the month five months back. Each later add steps back from there.
        calendar.add(Calendar.MONTH, -5);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long fiveMonthsBack = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        long sixMonthsBack = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -2);
        long eightMonthsBack = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        long nineMonthsBack = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -2);
        long elevenMonthsBack = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        long twelveMonthsBack = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -5);
        long seventeenMonthsBack = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        long eighteenMonthsBack = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -2);
        long twentyMonthsBack = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        long twentyOneMonthsBack = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -2);
        long twentyThreeMonthsBack = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        long twentyFourMonthsBack = calendar.getTimeInMillis();
        ArrayList<List<ImageEntity>> buckets = new ArrayList<>();
        ArrayList<ImageEntity> sixMonthsAgoImages = new ArrayList<>();
        buckets.add(sixMonthsAgoImages);
        ArrayList<ImageEntity> nineMonthsAgoImages = new ArrayList<>();
        buckets.add(nineMonthsAgoImages);
        ArrayList<ImageEntity> twelveMonthsAgoImages = new ArrayList<>();
        buckets.add(twelveMonthsAgoImages);
        ArrayList<ImageEntity> eighteenMonthsAgoImages = new ArrayList<>();
        buckets.add(eighteenMonthsAgoImages);
        ArrayList<ImageEntity> twentyOneMonthsAgoImages = new ArrayList<>();
        buckets.add(twentyOneMonthsAgoImages);
        ArrayList<ImageEntity> twentyFourMonthsAgoImages = new ArrayList<>();
        buckets.add(twentyFourMonthsAgoImages);
        for (ImageEntity image : images) {
            if (image.getDeleteState() <= 0) {
                long time = image.getDate();
                // Each pair of bounds is the start of two consecutive months, and both tests are
                // strict. In month M the buckets are therefore months M-6, M-9, M-12, M-18, M-21
                // and M-24, and an image stamped exactly at a bucket month's start is left out.
                if (sixMonthsBack < time && time < fiveMonthsBack) {
                    sixMonthsAgoImages.add(image);
                } else if (nineMonthsBack < time && time < eightMonthsBack) {
                    nineMonthsAgoImages.add(image);
                } else if (twelveMonthsBack < time && time < elevenMonthsBack) {
                    twelveMonthsAgoImages.add(image);
                } else if (eighteenMonthsBack < time && time < seventeenMonthsBack) {
                    eighteenMonthsAgoImages.add(image);
                } else if (twentyOneMonthsBack < time && time < twentyMonthsBack) {
                    twentyOneMonthsAgoImages.add(image);
                } else if (twentyFourMonthsBack < time && time < twentyThreeMonthsBack) {
                    twentyFourMonthsAgoImages.add(image);
                }
            }
        }
        // Bucket order fixes the types: month M-6 gets TYPE_MONTH_RANGE_START and month M-24 gets
        // TYPE_MONTH_RANGE_START + 5.
        int baseType = StoryTypes.TYPE_MONTH_RANGE_START - 1;
        int offset = 0;
        for (List<ImageEntity> bucket : buckets) {
            offset++;
            addStory(bucket, stories, covers, baseType + offset);
        }
    }

    /**
     * Makes one TYPE_SAME_DATE story from a random earlier day whose formatMonthDay key matches
     * that of the current moment. Only images at least eleven months old are used.
     */
    private void createRandomPlaceStory(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.add(Calendar.MONTH, -11);
        long cutoff = calendar.getTimeInMillis();
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        String todayKey = dateKeys.formatMonthDay(now);
        ArrayList<List<ImageEntity>> days = new ArrayList<>();
        List<ImageEntity> currentDay = null;
        String previousDay = null;
        for (ImageEntity image : images) {
            long time = image.getDate();
            String key = dateKeys.formatMonthDay(time);
            if (image.getDeleteState() <= 0 && time < cutoff && key.equals(todayKey)) {
                String day = dateKeys.formatDay(time);
                // previousDay starts as null, so the first matching image always opens a list and
                // currentDay is set before it is used.
                if (!day.equals(previousDay)) {
                    currentDay = new ArrayList<>();
                    days.add(currentDay);
                    previousDay = day;
                }
                currentDay.add(image);
            }
        }
        // Days under three images are removed before the shuffle, so the chosen day always passes
        // addStory's minimum.
        com.lb.library.CollectionUtils.removeIf(days, group -> isSmallList(group));
        if (!days.isEmpty()) {
            Collections.shuffle(days);
            addStory(days.get(0), stories, covers, StoryTypes.TYPE_SAME_DATE);
        }
    }

    /**
     * For the month one year back and the month two years back, finds the largest run of weekend
     * images and stores each as its own story.
     */
    private void createWeekendStories(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        long lastYearAnchor = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastYearAnchor);
        calendar.add(Calendar.YEAR, -1);
        // The formatMonth keys of the current moment moved back one and two years decide which
        // images count.
        String lastYearMonth = dateKeys.formatMonth(calendar.getTimeInMillis());
        calendar.add(Calendar.YEAR, -1);
        String twoYearsAgoMonth = dateKeys.formatMonth(calendar.getTimeInMillis());
        ArrayList<List<ImageEntity>> lastYearRuns = new ArrayList<>();
        ArrayList<List<ImageEntity>> twoYearsAgoRuns = new ArrayList<>();
        List<ImageEntity> lastYearRun = null;
        List<ImageEntity> twoYearsAgoRun = null;
        // Two anchors are kept. twoYearsAgoAnchor anchors the two-years-ago run, and
        // lastYearAnchor, which starts as the current time, anchors last year's run. Each holds the
        // time of the newest image in its current run.
        long twoYearsAgoAnchor = lastYearAnchor;
        for (ImageEntity image : images) {
            if (image.getDeleteState() <= 0) {
                long time = image.getDate();
                String month = dateKeys.formatMonth(image.getDate());
                if (lastYearMonth.equals(month)) {
                    calendar.setTimeInMillis(time);
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        // 172800000 ms is two days, and a run is measured from the time that
                        // opened it. A Sunday evening and the Saturday morning before it share a
                        // run, while the weekend a week earlier opens a new one.
                        if (lastYearRun == null || lastYearAnchor - time > 172800000) {
                            lastYearRun = new ArrayList<>();
                            lastYearRuns.add(lastYearRun);
                            lastYearAnchor = time;
                        }
                        lastYearRun.add(image);
                    }
                }
                if (twoYearsAgoMonth.equals(month)) {
                    calendar.setTimeInMillis(time);
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        // Applies the same two-day rule as the last-year branch, arranged so that
                        // time keeps its own value only when a new run starts.
                        if (twoYearsAgoRun != null && twoYearsAgoAnchor - time <= 172800000) {
                            time = twoYearsAgoAnchor;
                        } else {
                            twoYearsAgoRun = new ArrayList<>();
                            twoYearsAgoRuns.add(twoYearsAgoRun);
                        }
                        twoYearsAgoRun.add(image);
                    } else {
                        time = twoYearsAgoAnchor;
                    }
                } else {
                    time = twoYearsAgoAnchor;
                }
                // twoYearsAgoAnchor moves only when a new two-years-ago run starts; every other
                // path writes back its old value.
                twoYearsAgoAnchor = time;
            }
        }
        if (!lastYearRuns.isEmpty()) {
            // Sorting by descending size is stable, so on a tie the run met first wins.
            Collections.sort(lastYearRuns, (o, o2) -> {
                return o2.size() - o.size();
            });
            addStory(lastYearRuns.get(0), stories, covers, StoryTypes.TYPE_WEEKEND_LAST_YEAR);
        }
        if (!twoYearsAgoRuns.isEmpty()) {
            Collections.sort(twoYearsAgoRuns, (o, o2) -> {
                return o2.size() - o.size();
            });
            addStory(twoYearsAgoRuns.get(0), stories, covers, StoryTypes.TYPE_WEEKEND_TWO_YEARS_AGO);
        }
    }

    /**
     * Closes a run. groupCount counts the day groups already closed, so groupCount > 0 means the
     * run spans two or more days. The open group is appended to dayGroups, which changes the
     * caller's list. The run needs five representatives and a title not already in runs.
     */
    private void addGroupStory(List<ImageGroupEntity> runs, List<ImageGroupEntity> dayGroups, ImageGroupEntity currentGroup, int groupCount) {
        if (groupCount > 0) {
            dayGroups.add(currentGroup);
            List<ImageEntity> representatives = pickRepresentatives(dayGroups);
            // The threshold here is 5 representatives, while createLocationStories applies 30 to
            // the same kind of list.
            if (representatives.size() >= 5 && isUniqueGroup(runs, representatives)) {
                ImageGroupEntity run = new ImageGroupEntity();
                run.setKey(buildTitle(representatives));
                run.getImages().addAll(representatives);
                runs.add(run);
            }
        }
    }

    /**
     * Three matches addStory's default minimum, so filtering with this before a random pick keeps
     * every picked group usable.
     */
    public static boolean isSmallGroup(ImageGroupEntity group) {
        return group.getImages() == null || group.getImages().size() < 3;
    }

    /**
     * Applies the same three-item threshold to plain lists, as in createRandomPlaceStory.
     */
    public static boolean isSmallList(List<?> list) {
        return list.size() < 3;
    }

    /**
     * Groups whose images carry more than one address always pass. A single-address group passes
     * only if no group in runs already has its title as key.
     */
    private boolean isUniqueGroup(List<ImageGroupEntity> runs, List<ImageEntity> images) {
        // firstAddress ends up as the first non-null address. A later image with a null or
        // different address then makes the group pass at once.
        String firstAddress = null;
        for (ImageEntity image : images) {
            if (firstAddress == null) {
                firstAddress = image.getAddress();
            }
            if (firstAddress != null && !firstAddress.equals(image.getAddress())) {
                return true;
            }
        }
        // For a single-address list, buildTitle gives the address plus the year of the first
        // image, the same form callers store as a run's key. A second run at one address in the
        // same year is rejected, while one in another year passes.
        String title = buildTitle(images);
        for (ImageGroupEntity run : runs) {
            if (run.getKey().equals(title)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Three images is the default minimum. Only createTripStories calls addStoryWithMinSize
     * directly, with 5.
     */
    private void addStory(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers, int type) {
        addStoryWithMinSize(images, stories, covers, type, 3);
    }

    /**
     * Builds one story from images and puts it into stories, keyed by the new Story. Lists shorter
     * than minSize, or null, add nothing. covers collects the images already used as covers in this
     * batch, so each story gets a different cover where possible.
     */
    private void addStoryWithMinSize(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers, int type, int minSize) {
        ArrayList<ImageEntity> storyImages = new ArrayList<>();
        if (images == null || images.size() < minSize) {
            return;
        }
        // Lists over 30 are shuffled in place, which reorders the caller's list, and the first 30
        // after the shuffle are taken.
        if (images.size() > 30) {
            Collections.shuffle(images);
            Iterator<ImageEntity> it = images.iterator();
            while (it.hasNext()) {
                ImageEntity image = it.next();
                // setStoryType writes into the shared ImageEntity, so an image used by two stories
                // in one batch keeps the type of the later story.
                image.setStoryType(type);
                storyImages.add(image);
                if (storyImages.size() >= 30) {
                    break;
                }
            }
        } else {
            for (ImageEntity image : images) {
                image.setStoryType(type);
                storyImages.add(image);
            }
        }
        // Sorted newest first, with ties broken by descending id, so index 0 is the newest image
        // and the last index is the oldest.
        Collections.sort(storyImages, (o, o2) -> {
            return o.getDate() != o2.getDate() ? Long.compare(o2.getDate(), o.getDate()) : Long.compare(o2.getId(), o.getId());
        });
        if (!storyImages.isEmpty()) {
            Story story = new Story();
            story.setType(type);
            try {
                story.setEndTime(storyImages.get(0).getDate());
                story.setStartTime(storyImages.get(storyImages.size() - 1).getDate());
            } catch (Exception unused) {
            }
            if (StoryTypes.TYPE_TRIP_START <= type && type <= StoryTypes.TYPE_TRIP_END) {
                // up to three distinct addresses, in order of appearance
                ArrayList<String> addresses = new ArrayList<>();
                String previousAddress = "";
                for (ImageEntity image : storyImages) {
                    if (addresses.size() < 3) {
                        String address = image.getAddress();
                        if (!previousAddress.equals(address) && !addresses.contains(address)) {
                            String newAddress = image.getAddress();
                            addresses.add(newAddress);
                            previousAddress = newAddress;
                        }
                    }
                }
                // Example: addresses A, A, B, A, C, D in story order give [A, B, C], which
                // joinAddresses formats with the three-address string.
                story.setStoryAddress(joinAddresses(addresses));
            } else {
                // Other types first take the address of the last image, which is the oldest. The
                // checks below replace it for three type ranges.
                Iterator<ImageEntity> it = storyImages.iterator();
                String lastAddress = "";
                while (it.hasNext()) {
                    lastAddress = it.next().getAddress();
                }
                story.setStoryAddress(lastAddress);
            }
            if (StoryTypes.TYPE_SEASON_START <= type && type <= StoryTypes.TYPE_SEASON_END) {
                // Season stories show a month-based title from getMonthTitle of the newest image
                // instead of an address.
                story.setStoryAddress(getMonthTitle(storyImages.get(0)));
            } else if (StoryTypes.TYPE_ADDRESS_YEAR_START <= type && type <= StoryTypes.TYPE_ADDRESS_YEAR_END) {
                story.setStoryAddress(storyImages.get(0).getAddress());
            } else if (StoryTypes.TYPE_PERSON_TRIP_START <= type && type <= StoryTypes.TYPE_PERSON_TRIP_END) {
                story.setStoryAddress(storyImages.get(0).getAddress());
            }

            // The cover is the oldest image not already used by an earlier story of this batch,
            // and it is then reserved in covers.
            for (int i = storyImages.size() - 1; i >= 0; i--) {
                ImageEntity candidate = storyImages.get(i);
                if (!covers.contains(candidate)) {
                    story.setCoverPath(candidate.getPath());
                    covers.add(candidate);
                    break;
                }
            }
            // This path is reached, for example, when every image is already in covers; the newest
            // image is then reused as the cover.
            if (TextUtils.isEmpty(story.getCoverPath())) {
                story.setCoverPath(storyImages.get(0).getPath());
            }
            stories.put(story, storyImages);
        }
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static StoryGenerator getInstance() {
        if (instance == null) {
            instance = new StoryGenerator();
        }
        return instance;
    }

    /**
     * One distinct address gives that address followed by the four-digit year of the first image,
     * so address A with a first image in year Y gives AY. Several addresses are concatenated in
     * HashSet iteration order, which is not defined.
     */
    private String buildTitle(List<ImageEntity> images) {
        HashSet<String> addresses = new HashSet<>();
        for (ImageEntity image : images) {
            addresses.add(image.getAddress());
        }
        StringBuilder sb = new StringBuilder();
        if (!images.isEmpty() && addresses.size() == 1) {
            ImageEntity first = images.get(0);
            sb.append(first.getAddress());
            sb.append(new SimpleDateFormat("yyyy", Locale.ENGLISH).format(Long.valueOf(first.getDate())));
            return sb.toString();
        }
        Iterator<String> it = addresses.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
        }
        return sb.toString();
    }

    /**
     * Picks up to two random days with three or more images from the last 730 days (63072000000
     * ms) and stores them as TYPE_ADDRESS_DAY_START and the type after it.
     */
    private void createRecentDayStories(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        long cutoff = System.currentTimeMillis() - 63072000000L;
        ArrayList<ImageGroupEntity> groups = new ArrayList<>();
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        ImageGroupEntity currentGroup = null;
        String previousDay = null;
        // In generate this runs after createRecentLocationStories, which sorted the same list by
        // address. Consecutive images therefore share a day key only within one address, so one
        // date is split per address.
        for (ImageEntity image : images) {
            if (image.getDeleteState() <= 0 && image.getDate() > cutoff) {
                String day = dateKeys.formatDay(image.getDate());
                if (currentGroup == null || !day.equals(previousDay)) {
                    ImageGroupEntity newGroup = new ImageGroupEntity();
                    groups.add(newGroup);
                    currentGroup = newGroup;
                    previousDay = day;
                }
                currentGroup.setKey(day);
                currentGroup.getImages().add(image);
            }
        }
        com.lb.library.CollectionUtils.removeIf(groups, group -> isSmallGroup(group));
        Collections.shuffle(groups);
        int limit = Math.min(groups.size(), 2);
        for (int i = 0; i < limit; i++) {
            addStory(groups.get(i).getImages(), stories, covers, StoryTypes.TYPE_ADDRESS_DAY_START + i);
        }
    }

    /**
     * Makes up to four random month stories from the last 730 days, then up to five address-year
     * stories from the last 1095 days (94608000000 ms).
     */
    private void createRecentLocationStories(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        long cutoff = System.currentTimeMillis() - 63072000000L;
        ArrayList<ImageGroupEntity> groups = new ArrayList<>();
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        ImageGroupEntity currentGroup = null;
        String previousMonth = null;
        for (ImageEntity image : images) {
            if (image.getDeleteState() <= 0 && image.getDate() > cutoff) {
                String month = dateKeys.formatMonth(image.getDate());
                if (currentGroup == null || !month.equals(previousMonth)) {
                    ImageGroupEntity newGroup = new ImageGroupEntity();
                    groups.add(newGroup);
                    currentGroup = newGroup;
                    previousMonth = month;
                }
                currentGroup.setKey(month);
                currentGroup.getImages().add(image);
            }
        }
        com.lb.library.CollectionUtils.removeIf(groups, group -> isSmallGroup(group));
        Collections.shuffle(groups);
        int limit = Math.min(groups.size(), 4);
        for (int i = 0; i < limit; i++) {
            addStory(groups.get(i).getImages(), stories, covers, StoryTypes.TYPE_ADDRESS_MONTH_START + i);
        }
        long yearCutoff = System.currentTimeMillis() - 94608000000L;
        // Sorts the caller's list in place by address. The sort is stable, so within one address
        // the earlier order remains and the year grouping below still sees runs of equal years.
        Collections.sort(images, (o, o2) -> {
            return o.getAddress().compareTo(o2.getAddress());
        });
        ArrayList<List<ImageGroupEntity>> yearGroupsByAddress = new ArrayList<>();
        List<ImageGroupEntity> currentYearGroups = null;
        String previousAddress = null;
        ImageGroupEntity currentYearGroup = null;
        String previousYear = null;
        for (ImageEntity image : images) {
            if (image.getDeleteState() <= 0 && image.getDate() > yearCutoff) {
                String address = image.getAddress();
                // A new address resets currentYearGroup, which forces a new year group even when
                // the year matches the previous address's last group.
                if (currentYearGroups == null || !address.equals(previousAddress)) {
                    currentYearGroups = new ArrayList<>();
                    yearGroupsByAddress.add(currentYearGroups);
                    previousAddress = address;
                    currentYearGroup = null;
                }
                String year = dateKeys.formatYear(image.getDate());
                if (currentYearGroup == null || !year.equals(previousYear)) {
                    currentYearGroup = new ImageGroupEntity();
                    currentYearGroups.add(currentYearGroup);
                    previousYear = year;
                }
                currentYearGroup.setKey(year);
                currentYearGroup.getImages().add(image);
            }
        }
        ArrayList<ImageGroupEntity> picked = new ArrayList<>();
        Iterator<List<ImageGroupEntity>> it = yearGroupsByAddress.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            List<ImageGroupEntity> yearGroups = it.next();
            // Each address contributes at most one random year group of three or more images, and
            // the scan stops once five addresses have contributed.
            com.lb.library.CollectionUtils.removeIf(yearGroups, group -> isSmallGroup(group));
            Collections.shuffle(yearGroups);
            if (!yearGroups.isEmpty()) {
                picked.add(yearGroups.get(0));
            }
            if (picked.size() >= 5) {
                break;
            }
        }
        for (int i = 0; i < picked.size(); i++) {
            // addStoryWithMinSize sets the address of these stories to the newest image's address.
            addStory(picked.get(i).getImages(), stories, covers, StoryTypes.TYPE_ADDRESS_YEAR_START + i);
        }
    }

    /**
     * Builds a TYPE_FIRST_MONTH story from the calendar month of the list's last element, which is
     * the oldest image when the list is newest first.
     */
    private void createLastMonthStory(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        if (!images.isEmpty()) {
            // The last element sets the month even if it is deleted. Only the collection loop
            // filters out deleted images.
            ImageEntity lastImage = images.get(images.size() - 1);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastImage.getDate());
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long monthStart = calendar.getTimeInMillis();
            calendar.add(Calendar.MONTH, 1);
            long nextMonthStart = calendar.getTimeInMillis();
            ArrayList<ImageEntity> monthImages = new ArrayList<>();
            for (ImageEntity image : images) {
                // The range is half-open: monthStart is included and nextMonthStart is excluded.
                if (image.getDeleteState() <= 0 && monthStart <= image.getDate() && image.getDate() < nextMonthStart) {
                    monthImages.add(image);
                }
            }
            if (!monthImages.isEmpty()) {
                addStory(monthImages, stories, covers, StoryTypes.TYPE_FIRST_MONTH);
            }
        }
    }

    private void createRecentMonthStory(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The month is moved back before day 1 is set, so the cutoff is the start of the previous
        // month. Images from the whole previous month and the current one qualify.
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long cutoff = calendar.getTimeInMillis();
        ArrayList<ImageEntity> recentImages = new ArrayList<>();
        for (ImageEntity image : images) {
            if (image.getDeleteState() <= 0 && image.getDate() > cutoff) {
                recentImages.add(image);
            }
        }
        addStory(recentImages, stories, covers, StoryTypes.TYPE_RECENT_MONTH);
    }

    /**
     * Groups images since the start of last year by day and makes stories from the largest days,
     * typed from TYPE_BEST_DAY_START until TYPE_BEST_DAY_END.
     */
    private void createLastYearStories(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.YEAR, -1);
        long cutoff = calendar.getTimeInMillis();
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        ArrayList<ImageGroupEntity> groups = new ArrayList<>();
        ImageGroupEntity currentGroup = null;
        String previousDay = null;
        for (ImageEntity image : images) {
            if (image.getDeleteState() <= 0) {
                long time = image.getDate();
                if (time > cutoff) {
                    String day = dateKeys.formatDay(time);
                    if (currentGroup == null || !day.equals(previousDay)) {
                        ImageGroupEntity newGroup = new ImageGroupEntity();
                        newGroup.setKey(day);
                        groups.add(newGroup);
                        currentGroup = newGroup;
                        previousDay = day;
                    }
                    currentGroup.getImages().add(image);
                }
            }
        }
        Collections.sort(groups, (o, o2) -> {
            return Long.compare(o2.getImages().size(), o.getImages().size());
        });
        // The largest day gets TYPE_BEST_DAY_START, and a day too small for addStory still uses up
        // its type.
        for (int i = 0; i < groups.size(); i++) {
            int type = StoryTypes.TYPE_BEST_DAY_START + i;
            addStory(groups.get(i).getImages(), stories, covers, type);
            if (type >= StoryTypes.TYPE_BEST_DAY_END) {
                return;
            }
        }
    }

    /**
     * Applies the same weekday and weekend split as createWeekdayStories to images after the first
     * of the month two months back.
     */
    private void createRecentWeekStories(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, -2);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long cutoff = calendar.getTimeInMillis();
        ArrayList<ImageEntity> weekdays = new ArrayList<>();
        ArrayList<ImageEntity> weekends = new ArrayList<>();
        for (ImageEntity image : images) {
            if (image.getDeleteState() <= 0) {
                long time = image.getDate();
                if (time > cutoff) {
                    calendar.setTimeInMillis(time);
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek <= Calendar.SUNDAY || dayOfWeek >= Calendar.SATURDAY) {
                        weekends.add(image);
                    } else {
                        weekdays.add(image);
                    }
                }
            }
        }
        if (!weekdays.isEmpty()) {
            addStory(weekdays, stories, covers, StoryTypes.TYPE_RECENT_WEEKDAYS);
        }
        if (!weekends.isEmpty()) {
            addStory(weekends, stories, covers, StoryTypes.TYPE_RECENT_WEEKENDS);
        }
    }

    /**
     * Splits images of the last three years into week-long groups, keeps the largest week per
     * month key, and stores the largest of those from TYPE_BEST_WEEK_START until
     * TYPE_BEST_WEEK_END.
     */
    private void createYearlyWeekStories(List<ImageEntity> images, Map<Object, List<ImageEntity>> stories, List<ImageEntity> covers) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, -3);
        long cutoff = calendar.getTimeInMillis();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Setting DAY_OF_WEEK to MONDAY moves within the current week as the calendar's locale
        // defines it and keeps the current time of day. weekStart is therefore that Monday at this
        // hour, not at midnight.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        DateKeys dateKeys = new DateKeys(com.lb.library.AppContext.getInstance().getContext());
        long weekStart = calendar.getTimeInMillis();

        ArrayList<ImageGroupEntity> weeks = new ArrayList<>();
        String currentMonth = null;
        List<ImageEntity> currentWeek = null;
        for (ImageEntity image : images) {

            if (image.getDeleteState() <= 0) {
                long time = image.getDate();
                if (time > cutoff) {
                    // A new group starts whenever an image lies before the boundary. The boundary
                    // then moves back in whole weeks until the image is no longer before it.
                    if (currentWeek == null || time < weekStart) {
                        // Example: with weekStart on a Monday at 10:00, an image from the Sunday
                        // before at 15:00 moves weekStart back once, to the previous Monday at
                        // 10:00. An image three weeks older moves it back three times. Each
                        // group's key is the month of the image that opened it.
                        while (time < weekStart) {
                            weekStart -= 604800000;
                        }
                        ImageGroupEntity newGroup = new ImageGroupEntity();
                        newGroup.setKey(dateKeys.formatMonth(time));
                        weeks.add(newGroup);
                        currentWeek = newGroup.getImages();
                    }
                    currentWeek.add(image);
                }
            }
        }
        HashMap<String, List<ImageEntity>> largestWeekByMonth = new HashMap<>();
        List<ImageEntity> largestWeek = null;
        // Adjacent groups with the same month key are compared with the largest group so far of
        // that key, and a larger one replaces the map entry.
        for (ImageGroupEntity week : weeks) {
            // The first group seeds currentMonth and the map. The size check below then compares
            // that group with itself, which changes nothing.
            if (currentMonth == null) {
                currentMonth = week.getKey();
                largestWeekByMonth.put(currentMonth, week.getImages());
                largestWeek = week.getImages();
            }
            // A key change starts over even if that key was seen before. A month whose groups are
            // not adjacent keeps only the largest week of its last stretch.
            if (!week.getKey().equals(currentMonth)) {
                currentMonth = week.getKey();
                largestWeekByMonth.put(currentMonth, week.getImages());
                largestWeek = week.getImages();
            } else if (week.getImages().size() > largestWeek.size()) {
                largestWeekByMonth.put(currentMonth, week.getImages());
                largestWeek = week.getImages();
            }
        }
        ArrayList<List<ImageEntity>> largestWeeks = new ArrayList<>();
        // Map iteration order is not defined, so only the size sort below fixes the story order,
        // and weeks of equal size may come in any order.
        for (Map.Entry<String, List<ImageEntity>> entry : largestWeekByMonth.entrySet()) {
            largestWeeks.add(entry.getValue());
        }
        Collections.sort(largestWeeks, (o, o2) -> {
            return o2.size() - o.size();
        });
        int type = StoryTypes.TYPE_BEST_WEEK_START - 1;
        for (List<ImageEntity> weekImages : largestWeeks) {
            type++;
            addStory(weekImages, stories, covers, type);
            if (type >= StoryTypes.TYPE_BEST_WEEK_END) {
                return;
            }
        }
    }

    /**
     * Builds a title with StoryTitles.getGroupTitle from the zero-based month and whether latitude
     * is above 0. addStoryWithMinSize uses it as the address text of season stories.
     */
    public String getMonthTitle(ImageEntity image) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(image.getDate());
        return StoryTitles.getGroupTitle(calendar.get(Calendar.MONTH), image.getLatitude() > 0.0d);
    }

    /**
     * One address is returned as is. Two or three are formatted with the story_two_addresses and
     * story_three_addresses string resources, and any other count returns an empty string.
     */
    public String joinAddresses(List<String> addresses) {
        if (addresses.size() == 1) {
            return addresses.get(0);
        }
        if (addresses.size() == 2) {
            return com.lb.library.AppContext.getInstance().getContext().getString(StringIds.story_two_addresses, addresses.get(0), addresses.get(1));
        }
        if (addresses.size() == 3) {
            return com.lb.library.AppContext.getInstance().getContext().getString(StringIds.story_three_addresses, addresses.get(0), addresses.get(1), addresses.get(2));
        }
        return "";
    }

    /**
     * Runs up to four batches, each replacing one stored story group: same-date, time-based,
     * address-based and person-trip. Nothing runs unless AppConfig.enableStory is true.
     */
    public void generate() {
        if (AppConfig.enableStory) {
            boolean anyInserted;
            long now = System.currentTimeMillis();
            long sameDateTime = MusicSettings.getInstance().getLong("_story_time_same_date");
            Format format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Comparing yyyy-MM-dd strings in the default locale tells whether the same-date story
            // was already built today.
            boolean sameDay = format.format(Long.valueOf(now)).equals(format.format(Long.valueOf(sameDateTime)));
            boolean personEnabled = AppSettings.getInstance().isPersonEnabled();
            boolean inserted = false;
            // The time batch is nested in this branch, so it runs only on the first call of a day,
            // and only if seven days have also passed since its last stamp.
            if (!sameDay) {
                List<ImageEntity> images = DataManager.getInstance().queryStoryImages(personEnabled);
                HashMap<Object, List<ImageEntity>> stories = new HashMap<>();
                ArrayList<ImageEntity> covers = new ArrayList<>();
                createRandomPlaceStory(images, stories, covers);
                // Old same-date stories are deleted and the stamp is written even when no new
                // story was found, so a day without a match is not retried.
                DataManager.getInstance().deleteStories(StoryTypes.GROUP_SAME_DATE);
                MusicSettings.getInstance().putLong("_story_time_same_date", now);
                if (!stories.isEmpty()) {
                    inserted = DataManager.getInstance().insertStories(stories);
                    // stories is cleared for reuse, but covers is kept, so the time batch avoids
                    // the cover the same-date story took.
                    stories.clear();
                }
                // 604800000 ms is seven days. Math.abs also reruns the batch if the stored stamp
                // lies more than seven days in the future.
                if (Math.abs(now - MusicSettings.getInstance().getLong("_story_time")) > 604800000) {
                    // Order matters for covers: each creator's stories claim their oldest free
                    // image first, and later stories must use other images.
                    createWeekStories(images, stories, covers);
                    createFestivalStories(images, stories, covers);
                    createLastMonthStory(images, stories, covers);
                    createMonthRangeStories(images, stories, covers);
                    createMonthStories(images, stories, covers);
                    createWeekdayMonthStories(images, stories, covers);
                    createYearlyWeekStories(images, stories, covers);
                    createWeekendStories(images, stories, covers);
                    createRecentMonthStory(images, stories, covers);
                    createRecentWeekStories(images, stories, covers);
                    createWeekdayStories(images, stories, covers);
                    createLargestGroupStory(images, stories, covers);
                    createQuarterStories(images, stories, covers);
                    createLastYearStories(images, stories, covers);
                    if (!stories.isEmpty()) {
                        // Old time stories are deleted only when new ones exist. The stamp is
                        // written only on a successful insert, so after a failure the seven-day
                        // check still passes on the next day's run.
                        DataManager.getInstance().deleteStories(StoryTypes.GROUP_TIME);
                        if (DataManager.getInstance().insertStories(stories)) {
                            MusicSettings.getInstance().putLong("_story_time", now);
                            inserted = true;
                        }
                        MusicSettings.getInstance().setStoryTag("");
                    }
                }
            } else {
                inserted = false;
            }
            // Address stories do not depend on the same-day check, only on their own seven-day
            // stamp and location being enabled. They use their own map and covers list, so covers
            // from earlier batches do not count here.
            if (Math.abs(now - MusicSettings.getInstance().getLong("_story_address")) > 604800000 && AppSettings.getInstance().isLocationEnabled()) {
                HashMap<Object, List<ImageEntity>> addressStories = new HashMap<>();
                ArrayList<ImageEntity> addressCovers = new ArrayList<>();
                // One list feeds all four address creators. createRecentLocationStories reorders
                // it, which changes what createRecentDayStories sees after it.
                List<ImageEntity> addressImages = DataManager.getInstance().queryAddressImages(false);
                createLocationStories(addressImages, addressStories, addressCovers);
                createSeasonStories(addressImages, addressStories, addressCovers);
                createRecentLocationStories(addressImages, addressStories, addressCovers);
                createRecentDayStories(addressImages, addressStories, addressCovers);
                if (!addressStories.isEmpty()) {
                    DataManager.getInstance().deleteStories(StoryTypes.GROUP_ADDRESS);
                    if (DataManager.getInstance().insertStories(addressStories)) {
                        MusicSettings.getInstance().putLong("_story_address", now);
                        inserted = true;
                    }
                }
            }
            long personTime = MusicSettings.getInstance().getLong("_story_address_person");
            // The person batch is skipped when person support or location is off, or when its
            // stamp is under seven days old. anyInserted then carries over the result of the
            // earlier batches.
            if (!personEnabled || Math.abs(now - personTime) <= 604800000 || !AppSettings.getInstance().isLocationEnabled()) {
                anyInserted = inserted;
            } else {
                HashMap<Object, List<ImageEntity>> personStories = new HashMap<>();
                ArrayList<ImageEntity> personCovers = new ArrayList<>();
                // queryAddressImages(true) is queried separately here, and only createTripStories
                // uses its list.
                createTripStories(DataManager.getInstance().queryAddressImages(true), personStories, personCovers);
                if (!personStories.isEmpty()) {
                    DataManager.getInstance().deleteStories(StoryTypes.GROUP_ADDRESS_PERSON);
                    if (DataManager.getInstance().insertStories(personStories)) {
                        MusicSettings.getInstance().putLong("_story_address_person", now);
                        anyInserted = true;
                    } else {
                        anyInserted = inserted;
                    }
                } else {
                    anyInserted = inserted;
                }
            }
            // anyInserted is true if any batch was inserted; one event covers all of them.
            if (anyInserted) {
                MainThreadEventBus.getInstance().post(StoryChangedEvent.create());
            }
        }
    }
}
