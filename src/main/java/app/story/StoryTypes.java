/*
 * Memory ids are plain ints laid out in blocks: each batch owns one block starting at its group
 * number times DataManager.STORY_GROUP_SIZE, and the generated kinds sit at fixed offsets inside
 * it. The title constants below only point back at those ids or at ranges of them, so a title test
 * and a batch delete read the same numbers.
 */
package app.story;

import app.gallery.db.DataManager;

/**
 * Ids of memories (story.story_type). Generated memories of one kind of batch share a hundred,
 * so a batch is replaced with DataManager.deleteStories(GROUP_x): ids GROUP_x * 100 to
 * GROUP_x * 100 + 99. User-made memories start at CUSTOM_MIN_ID.
 */
public final class StoryTypes {

    private StoryTypes() {
    }

    // ---------------------------------------------------------------- batches

    /** Memories made from dates (rebuilt weekly). */
    public static final int GROUP_TIME = 1;
    /** "On this day" (rebuilt daily). */
    public static final int GROUP_SAME_DATE = 2;
    /** Memories made from places. */
    public static final int GROUP_ADDRESS = 3;
    /** Trips with people on the photos. */
    public static final int GROUP_ADDRESS_PERSON = 4;
    /** Kinds of photo content (portraits, food ...). */
    public static final int GROUP_LABEL = 5;

    /**
     * With the group size of 100 that the class comment gives, these bases are 100, 200, 300, 400
     * and 500. Each offset added below must stay under the group size, or the id falls into the
     * next batch's block and goes with that batch when it is deleted.
     */
    private static final int TIME = GROUP_TIME * DataManager.STORY_GROUP_SIZE;
    private static final int SAME_DATE = GROUP_SAME_DATE * DataManager.STORY_GROUP_SIZE;
    private static final int ADDRESS = GROUP_ADDRESS * DataManager.STORY_GROUP_SIZE;
    private static final int ADDRESS_PERSON = GROUP_ADDRESS_PERSON * DataManager.STORY_GROUP_SIZE;
    private static final int LABEL = GROUP_LABEL * DataManager.STORY_GROUP_SIZE;

    /** First id of the user's own memories. */
    public static final int CUSTOM_MIN_ID = 1000;

    // ---------------------------------------------------------------- generated: dates

    /** One per year with photos, counting up. */
    public static final int TYPE_YEAR_START = TIME;
    /**
     * Year ids count up from TIME, so a twenty-first year would land on this id.
     */
    public static final int TYPE_BEST_MONTH = TIME + 20;
    public static final int TYPE_QUARTER_START = TIME + 21;
    public static final int TYPE_QUARTER_END = TIME + 25;
    public static final int TYPE_WEEK_BEST_DAY = TIME + 26;
    public static final int TYPE_YEAR_WEEKDAYS = TIME + 28;
    public static final int TYPE_YEAR_WEEKENDS = TIME + 29;
    /** Monday to Friday. */
    public static final int TYPE_WEEKDAY_START = TIME + 30;
    /** One per month of the year. */
    public static final int TYPE_MONTH_RANGE_START = TIME + 35;
    /**
     * Monday to Friday take TIME + 30 to TIME + 34, so the month run starts at 35; twelve months
     * end at TIME + 46 (MONTH_MAX), the id just before this one.
     */
    public static final int TYPE_WEEKEND_LAST_YEAR = TIME + 47;
    public static final int TYPE_WEEKEND_TWO_YEARS_AGO = TIME + 48;
    public static final int TYPE_FIRST_MONTH = TIME + 49;
    public static final int TYPE_RECENT_MONTH = TIME + 50;
    /**
     * Best days run from TIME + 51 to TIME + 56 and best weeks from 59 to 64; the DAY_ and EVENT_
     * bounds below reuse exactly these ends.
     */
    public static final int TYPE_BEST_DAY_START = TIME + 51;
    public static final int TYPE_BEST_DAY_END = TIME + 56;
    public static final int TYPE_RECENT_WEEKDAYS = TIME + 57;
    public static final int TYPE_RECENT_WEEKENDS = TIME + 58;
    public static final int TYPE_BEST_WEEK_START = TIME + 59;
    public static final int TYPE_BEST_WEEK_END = TIME + 64;
    /**
     * Festival titles take the ids right after it: FESTIVAL_MIN is TIME + 70 and FESTIVAL_MAX is
     * TIME + 74.
     */
    public static final int TYPE_FESTIVAL = TIME + 70;

    /** "On this day". */
    public static final int TYPE_SAME_DATE = SAME_DATE;

    // ---------------------------------------------------------------- generated: places

    public static final int TYPE_TRIP_START = ADDRESS;
    public static final int TYPE_TRIP_END = ADDRESS + 39;
    public static final int TYPE_SEASON_START = ADDRESS + 40;
    public static final int TYPE_SEASON_END = ADDRESS + 47;
    /**
     * Place runs sit back to back after the trips and seasons: PLACE is ADDRESS + 50 to 54, CITY
     * is 55 to 59, and LOCATION is 60 to 99, the last id of the block.
     */
    public static final int TYPE_ADDRESS_DAY_START = ADDRESS + 50;
    public static final int TYPE_ADDRESS_MONTH_START = ADDRESS + 55;
    public static final int TYPE_ADDRESS_YEAR_START = ADDRESS + 60;
    public static final int TYPE_ADDRESS_YEAR_END = ADDRESS + 99;

    /**
     * Trips with people use ADDRESS_PERSON to ADDRESS_PERSON + 49, and PEOPLE_MIN and PEOPLE_MAX
     * take 50 to 69 in the same block.
     */
    public static final int TYPE_PERSON_TRIP_START = ADDRESS_PERSON;
    public static final int TYPE_PERSON_TRIP_END = ADDRESS_PERSON + 49;

    // ---------------------------------------------------------------- titles (AlbumHelper)

    public static final int ON_THIS_DAY = TYPE_SAME_DATE;
    /**
     * Title names are aliases, not new ids: each equals a TYPE_ constant, so moving that constant
     * moves the title with it.
     */
    public static final int THIS_MONTH = TYPE_RECENT_MONTH;
    public static final int RECENT = TYPE_RECENT_WEEKDAYS;
    public static final int WEEKEND = TYPE_RECENT_WEEKENDS;

    public static final int SEASON_MIN = TYPE_SEASON_START;
    public static final int SPRING = TYPE_SEASON_START;
    public static final int SUMMER = TYPE_SEASON_START + 1;
    public static final int AUTUMN = TYPE_SEASON_START + 2;
    public static final int WINTER = TYPE_SEASON_START + 3;
    /** The last season. */
    public static final int SEASON_MAX = TYPE_SEASON_END;

    public static final int FESTIVAL_MIN = TYPE_FESTIVAL;
    public static final int NEW_YEAR = TYPE_FESTIVAL + 1;
    public static final int SPRING_FESTIVAL = TYPE_FESTIVAL + 2;
    public static final int VALENTINE = TYPE_FESTIVAL + 3;
    public static final int FESTIVAL_MAX = TYPE_FESTIVAL + 4;

    public static final int DAY_MIN = TYPE_BEST_DAY_START;
    public static final int DAY_MAX = TYPE_BEST_DAY_END;
    public static final int MONTH_MIN = TYPE_MONTH_RANGE_START;
    public static final int MONTH_MAX = TYPE_MONTH_RANGE_START + 11;
    public static final int EVENT_MIN = TYPE_BEST_WEEK_START;
    public static final int EVENT_MAX = TYPE_BEST_WEEK_END;

    /**
     * TRIP, TRAVEL_MIN and TYPE_TRIP_START are one id, which is 300 with a size of 100.
     */
    public static final int TRIP = TYPE_TRIP_START;
    public static final int TRAVEL_MIN = TYPE_TRIP_START;
    public static final int TRAVEL_MAX = TYPE_TRIP_END;
    public static final int PLACE_MIN = TYPE_ADDRESS_DAY_START;
    public static final int PLACE_MAX = TYPE_ADDRESS_DAY_START + 4;
    public static final int CITY_MIN = TYPE_ADDRESS_MONTH_START;
    public static final int CITY_MAX = TYPE_ADDRESS_MONTH_START + 4;
    public static final int LOCATION_MIN = TYPE_ADDRESS_YEAR_START;
    public static final int LOCATION_MAX = TYPE_ADDRESS_YEAR_END;
    public static final int VISIT_MIN = TYPE_PERSON_TRIP_START;
    public static final int VISIT_MAX = TYPE_PERSON_TRIP_END;
    public static final int PEOPLE_MIN = ADDRESS_PERSON + 50;
    public static final int PEOPLE_MAX = ADDRESS_PERSON + 69;

    /**
     * Content kinds take offsets 0 to 6 of the LABEL block, which is 500 to 506 with a size of
     * 100.
     */
    public static final int PORTRAIT = LABEL;
    public static final int FOOD = LABEL + 1;
    public static final int PET = LABEL + 2;
    public static final int NATURE = LABEL + 3;
    public static final int SELFIE = LABEL + 4;
    public static final int NIGHT = LABEL + 5;
    public static final int VIDEO = LABEL + 6;
}
