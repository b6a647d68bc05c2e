/* Stand-in for the photo-editor module's downloadable resource catalogue. */
package com.prisario.photoeditor.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue of downloadable editor resources: sticker groups.
 */
public class ResourceBean {
    private final List<GroupBean> stickers = new ArrayList<>();

    public List<GroupBean> getStickers() {
        return stickers;
    }

    /**
     * One sticker group: its name and the relative url of its tab icon.
     */
    public static class GroupBean {
        private String group_name;
        private String group_bg_url;

        public String getGroup_name() {
            return group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public String getGroup_bg_url() {
            return group_bg_url;
        }

        public void setGroup_bg_url(String group_bg_url) {
            this.group_bg_url = group_bg_url;
        }
    }
}
