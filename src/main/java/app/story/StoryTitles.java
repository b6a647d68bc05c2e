/*
 * Maps a story count and the orientation to a group type from 1 to 4, and that type to a season
 * name. Portrait uses different assignments from wide mode: a count of 3 gives spring when wide
 * and autumn in portrait, and 6 gives summer and winter. Counts below 2 or above 10 give type 4
 * when wide and type 2 in portrait.
 */
package app.story;

import app.resources.StringIds;

import com.lb.library.AppContextHolder;

public abstract class StoryTitles {
   public static int getGroupType(int count, boolean wideMode) {
      if (wideMode) {
         if (count < 2 || count > 4) {
            return count >= 5 && count <= 7 ? 2 : (count >= 8 && count <= 10 ? 3 : 4);
         } else {
            return 1;
         }
      } else if (count < 2 || count > 4) {
         return count >= 5 && count <= 7 ? 4 : (count >= 8 && count <= 10 ? 1 : 2);
      } else {
         return 3;
      }
   }

   public static String getGroupTitle(int count, boolean wideMode) {
      int groupType = getGroupType(count, wideMode);
      if (groupType == 1) {
         return AppContextHolder.getInstance().getContext().getString(StringIds.seasonSpring);
      } else if (groupType == 2) {
         return AppContextHolder.getInstance().getContext().getString(StringIds.seasonSummer);
      } else if (groupType == 3) {
         return AppContextHolder.getInstance().getContext().getString(StringIds.seasonAutumn);
      } else {
         return groupType == 4 ? AppContextHolder.getInstance().getContext().getString(StringIds.seasonWinter) : "";
      }
   }
}
