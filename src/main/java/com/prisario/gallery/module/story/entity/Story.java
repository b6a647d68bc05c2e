package com.prisario.gallery.module.story.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

/**
 * A memory: a generated or user-made selection of photos shown as a slideshow with music. Its
 * saved settings are a row of the {@code story} table of gallery.db (story_type is its id); the
 * inherited album fields hold its title (bucket name), cover, count and time range.
 */
public class Story extends GroupEntity {

    /** albumId of every story. */
    public static final int ALBUM_ID = 16;

    private int storyId;
    private int sourceStoryId;
    private int type;
    private int storyTag;
    private String storyTime;
    private String storyAddress;
    private String musicPath;
    private String defaultMusicPath;
    private String description;
    private boolean hide;

    public Story() {
        super(ALBUM_ID);
    }

    /** Id of the story (story.story_type). */
    public int getStoryId() {
        return storyId;
    }

    public void setStoryId(int storyId) {
        this.storyId = storyId;
    }

    public int getId() {
        return storyId;
    }

    public void setId(int id) {
        this.storyId = id;
    }

    /** A story's images are saved under its id, so the id is also its group id. */
    @Override
    public int getGroupId() {
        return storyId;
    }

    /** Id of the generated story this one was made from (story.last_story_type); 0 = none. */
    public int getSourceStoryId() {
        return sourceStoryId;
    }

    public void setSourceStoryId(int sourceStoryId) {
        this.sourceStoryId = sourceStoryId;
    }

    /** The story was saved under a new id: the old one becomes its source. */
    public void updateStart(int id) {
        if (id != storyId) {
            this.sourceStoryId = id;
        }
    }

    /** The story's new id. */
    public void updateEnd(int id) {
        this.storyId = id;
    }

    /** Kind of generated story (a StoryTypes constant). */
    public int getType() {
        return type;
    }

    /** A generated story's id is its kind (the generator keys its stories by them). */
    public void setType(int type) {
        this.type = type;
        this.storyId = type;
    }

    public int getStoryTag() {
        return storyTag;
    }

    public void setStoryTag(int storyTag) {
        this.storyTag = storyTag;
    }

    /** Date text shown under the title. */
    public String getStoryTime() {
        return storyTime;
    }

    public void setStoryTime(String storyTime) {
        this.storyTime = storyTime;
    }

    public String getStoryAddress() {
        return storyAddress;
    }

    public void setStoryAddress(String storyAddress) {
        this.storyAddress = storyAddress;
    }

    /** Music chosen for the slideshow; empty = the default one. */
    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public String getDefaultMusicPath() {
        return defaultMusicPath;
    }

    public void setDefaultMusicPath(String defaultMusicPath) {
        this.defaultMusicPath = defaultMusicPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Hidden from the memories list. */
    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setImageCount(int count) {
        setCount(count);
    }

    public void addImage(ImageEntity image) {
        getImages().add(image);
    }

    /**
     * Takes the saved values of another copy of this story (sent with a change event).
     */
    public void setData(Object data) {
        if (!(data instanceof Story)) {
            return;
        }
        Story other = (Story) data;
        setBucketName(other.getBucketName());
        setCoverPath(other.getCoverPath());
        setPath(other.getPath());
        setStartTime(other.getStartTime());
        setEndTime(other.getEndTime());
        setCount(other.getCount());
        sourceStoryId = other.sourceStoryId;
        storyTime = other.storyTime;
        storyAddress = other.storyAddress;
        musicPath = other.musicPath;
        defaultMusicPath = other.defaultMusicPath;
        description = other.description;
        hide = other.hide;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Story)) {
            return false;
        }
        return storyId == ((Story) o).storyId;
    }

    @Override
    public int hashCode() {
        return storyId;
    }

    // ---------------------------------------------------------------- Parcelable

    protected Story(Parcel in) {
        super(in);
        storyId = in.readInt();
        sourceStoryId = in.readInt();
        type = in.readInt();
        storyTag = in.readInt();
        storyTime = in.readString();
        storyAddress = in.readString();
        musicPath = in.readString();
        defaultMusicPath = in.readString();
        description = in.readString();
        hide = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(storyId);
        dest.writeInt(sourceStoryId);
        dest.writeInt(type);
        dest.writeInt(storyTag);
        dest.writeString(storyTime);
        dest.writeString(storyAddress);
        dest.writeString(musicPath);
        dest.writeString(defaultMusicPath);
        dest.writeString(description);
        dest.writeInt(hide ? 1 : 0);
    }

    public static final Parcelable.Creator<Story> CREATOR = new Parcelable.Creator<Story>() {
        @Override
        public Story createFromParcel(Parcel in) {
            return new Story(in);
        }

        @Override
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };
}
