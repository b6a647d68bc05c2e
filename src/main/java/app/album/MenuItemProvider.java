/*
 * Supplies the menu's item lists, grouped by an integer type, along with the recent items and a
 * fixed category list. getItems sends each type code to one getter. Each getter fills its list on
 * the first call and returns that same list on every later call. The type 1 list is a mix drawn
 * from the items of the other groups and is kept in this class's own mainItems field. The other
 * lists and item constants are inherited, so how widely they are shared depends on the superclass.
 */
package app.album;

import android.content.Context;

import app.base.BaseItemProvider;
import app.model.CategoryItem;
import app.provider.ItemProvider;
import app.resources.DrawableIds;
import app.resources.StringIds;

import java.util.ArrayList;
import java.util.List;

public class MenuItemProvider extends BaseItemProvider implements ItemProvider {
   /**
    * Holds the type 1 list for this instance only; it starts empty, is filled on the first
    * getType1Items call, and is then returned as the same object, so any change a caller makes to
    * it stays for later calls.
    */
   private final ArrayList mainItems = new ArrayList<>();
   /**
    * Also passed to the superclass constructor; kept here so getRecentItems can hand it to
    * loadRecentItems.
    */
   Context context;

   public MenuItemProvider(Context context) {
      super(context);
      this.context = context;
   }

   /**
    * Maps the type codes 1 to 10 to their getters; any other code, such as 0 or 11, falls through
    * to getDefaultItems. For example, type 10 reaches the last ternary and returns
    * getType10Items().
    */
   @Override
   public List getItems(int type) {
      if (type == 1) {
         return this.getType1Items();
      } else if (type == 5) {
         return this.getType5Items();
      } else if (type == 8) {
         return this.getType8Items();
      } else if (type == 7) {
         return this.getType7Items();
      } else if (type == 3) {
         return this.getType3Items();
      } else if (type == 4) {
         return this.getType4Items();
      } else if (type == 9) {
         return this.getType9Items();
      } else if (type == 2) {
         return this.getType2Items();
      } else if (type == 6) {
         return this.getType6Items();
      } else {
         return type == 10 ? this.getType10Items() : this.getDefaultItems();
      }
   }

   /**
    * Delegates to the superclass loader with the context stored at construction; unlike the typed
    * getters, nothing here caches the result.
    */
   @Override
   public List getRecentItems() {
      return super.loadRecentItems(this.context);
   }

   /**
    * Builds a fresh list of twelve categories on each call, so callers may change it freely. The
    * list order sets the display order, not the numbers in the title names. The short letter codes
    * repeat (N, P and D each appear twice), so they cannot serve as unique keys. The final int
    * argument goes to CategoryItem as written.
    */
   @Override
   public List getCategories() {
      List categories = new ArrayList();
      categories.add(new CategoryItem(StringIds.categoryTitle1, "N", DrawableIds.categoryIcon1, -869390813));
      categories.add(new CategoryItem(StringIds.categoryTitle11, "P", DrawableIds.categoryIcon11, -855806053));
      categories.add(new CategoryItem(StringIds.categoryTitle12, "S", DrawableIds.categoryIcon12, -867310851));
      categories.add(new CategoryItem(StringIds.categoryTitle7, "F", DrawableIds.categoryIcon7, -856784825));
      categories.add(new CategoryItem(StringIds.categoryTitle8, "M", DrawableIds.categoryIcon8, -859038464));
      categories.add(new CategoryItem(StringIds.categoryTitle10, "P", DrawableIds.categoryIcon10, -865754389));
      categories.add(new CategoryItem(StringIds.categoryTitle5, "D", DrawableIds.categoryIcon5, -863069603));
      categories.add(new CategoryItem(StringIds.categoryTitle9, "N", DrawableIds.categoryIcon9, -860623761));
      categories.add(new CategoryItem(StringIds.categoryTitle4, "C", DrawableIds.categoryIcon4, -856377023));
      categories.add(new CategoryItem(StringIds.categoryTitle2, "A", DrawableIds.categoryIcon2, -867210547));
      categories.add(new CategoryItem(StringIds.categoryTitle3, "B", DrawableIds.categoryIcon3, -870573028));
      categories.add(new CategoryItem(StringIds.categoryTitle6, "D", DrawableIds.categoryIcon6, -855672266));
      return categories;
   }

   /**
    * Fills the list only while it is empty, so the eighteen adds run once. If a caller clears the
    * list, the next call fills it again; if a caller adds to an empty list first, the fill is
    * skipped and only the caller's entries remain. The add order is the display order and is
    * intentionally not numeric.
    */
   @Override
   public List getType9Items() {
      if (type9Items.isEmpty()) {
         type9Items.add(type9Item15);
         type9Items.add(type9Item16);
         type9Items.add(type9Item4);
         type9Items.add(type9Item18);
         type9Items.add(type9Item13);
         type9Items.add(type9Item1);
         type9Items.add(type9Item7);
         type9Items.add(type9Item9);
         type9Items.add(type9Item12);
         type9Items.add(type9Item11);
         type9Items.add(type9Item8);
         type9Items.add(type9Item2);
         type9Items.add(type9Item10);
         type9Items.add(type9Item5);
         type9Items.add(type9Item3);
         type9Items.add(type9Item6);
         type9Items.add(type9Item17);
         type9Items.add(type9Item14);
      }

      return type9Items;
   }

   /**
    * Uses the same fill-once-while-empty pattern with nine entries, in display order rather than
    * numeric order.
    */
   @Override
   public List getType10Items() {
      if (type10Items.isEmpty()) {
         type10Items.add(type10Item5);
         type10Items.add(type10Item7);
         type10Items.add(type10Item9);
         type10Items.add(type10Item6);
         type10Items.add(type10Item1);
         type10Items.add(type10Item4);
         type10Items.add(type10Item3);
         type10Items.add(type10Item8);
         type10Items.add(type10Item2);
      }

      return type10Items;
   }

   /**
    * Uses the same fill-once pattern with eighteen entries; the order of the adds is the order the
    * list returns.
    */
   @Override
   public List getType8Items() {
      if (type8Items.isEmpty()) {
         type8Items.add(type8Item18);
         type8Items.add(type8Item16);
         type8Items.add(type8Item15);
         type8Items.add(type8Item9);
         type8Items.add(type8Item1);
         type8Items.add(type8Item11);
         type8Items.add(type8Item14);
         type8Items.add(type8Item8);
         type8Items.add(type8Item10);
         type8Items.add(type8Item17);
         type8Items.add(type8Item13);
         type8Items.add(type8Item5);
         type8Items.add(type8Item4);
         type8Items.add(type8Item7);
         type8Items.add(type8Item3);
         type8Items.add(type8Item6);
         type8Items.add(type8Item12);
         type8Items.add(type8Item2);
      }

      return type8Items;
   }

   /**
    * Uses the same fill-once pattern with fourteen entries. type6Item8 and type6Item9 also head
    * the type 1 list.
    */
   @Override
   public List getType6Items() {
      if (type6Items.isEmpty()) {
         type6Items.add(type6Item8);
         type6Items.add(type6Item9);
         type6Items.add(type6Item7);
         type6Items.add(type6Item13);
         type6Items.add(type6Item1);
         type6Items.add(type6Item12);
         type6Items.add(type6Item14);
         type6Items.add(type6Item2);
         type6Items.add(type6Item5);
         type6Items.add(type6Item3);
         type6Items.add(type6Item10);
         type6Items.add(type6Item11);
         type6Items.add(type6Item4);
         type6Items.add(type6Item6);
      }

      return type6Items;
   }

   /**
    * Serves every type code that getItems does not recognise. It uses the same fill-once pattern
    * with ten entries.
    */
   @Override
   public List getDefaultItems() {
      if (defaultItems.isEmpty()) {
         defaultItems.add(defaultItem6);
         defaultItems.add(defaultItem7);
         defaultItems.add(defaultItem3);
         defaultItems.add(defaultItem4);
         defaultItems.add(defaultItem5);
         defaultItems.add(defaultItem1);
         defaultItems.add(defaultItem9);
         defaultItems.add(defaultItem10);
         defaultItems.add(defaultItem8);
         defaultItems.add(defaultItem2);
      }

      return defaultItems;
   }

   /**
    * Uses the same fill-once pattern with sixteen entries, in display order.
    */
   @Override
   public List getType3Items() {
      if (type3Items.isEmpty()) {
         type3Items.add(type3Item16);
         type3Items.add(type3Item11);
         type3Items.add(type3Item13);
         type3Items.add(type3Item12);
         type3Items.add(type3Item9);
         type3Items.add(type3Item15);
         type3Items.add(type3Item5);
         type3Items.add(type3Item10);
         type3Items.add(type3Item7);
         type3Items.add(type3Item1);
         type3Items.add(type3Item8);
         type3Items.add(type3Item3);
         type3Items.add(type3Item4);
         type3Items.add(type3Item14);
         type3Items.add(type3Item6);
         type3Items.add(type3Item2);
      }

      return type3Items;
   }

   /**
    * Uses the same fill-once pattern with fourteen entries, in display order.
    */
   @Override
   public List getType4Items() {
      if (type4Items.isEmpty()) {
         type4Items.add(type4Item11);
         type4Items.add(type4Item10);
         type4Items.add(type4Item5);
         type4Items.add(type4Item8);
         type4Items.add(type4Item1);
         type4Items.add(type4Item9);
         type4Items.add(type4Item3);
         type4Items.add(type4Item12);
         type4Items.add(type4Item4);
         type4Items.add(type4Item2);
         type4Items.add(type4Item13);
         type4Items.add(type4Item7);
         type4Items.add(type4Item6);
         type4Items.add(type4Item14);
      }

      return type4Items;
   }

   /**
    * Uses the same fill-once pattern with eighteen entries, in display order.
    */
   @Override
   public List getType7Items() {
      if (type7Items.isEmpty()) {
         type7Items.add(type7Item18);
         type7Items.add(type7Item6);
         type7Items.add(type7Item4);
         type7Items.add(type7Item9);
         type7Items.add(type7Item3);
         type7Items.add(type7Item8);
         type7Items.add(type7Item14);
         type7Items.add(type7Item5);
         type7Items.add(type7Item16);
         type7Items.add(type7Item7);
         type7Items.add(type7Item10);
         type7Items.add(type7Item2);
         type7Items.add(type7Item13);
         type7Items.add(type7Item1);
         type7Items.add(type7Item11);
         type7Items.add(type7Item12);
         type7Items.add(type7Item15);
         type7Items.add(type7Item17);
      }

      return type7Items;
   }

   /**
    * Uses the same fill-once pattern with twelve entries; type5Item1 is the only type 5 item that
    * is also in the type 1 list.
    */
   @Override
   public List getType5Items() {
      if (type5Items.isEmpty()) {
         type5Items.add(type5Item11);
         type5Items.add(type5Item6);
         type5Items.add(type5Item12);
         type5Items.add(type5Item8);
         type5Items.add(type5Item9);
         type5Items.add(type5Item5);
         type5Items.add(type5Item3);
         type5Items.add(type5Item7);
         type5Items.add(type5Item4);
         type5Items.add(type5Item10);
         type5Items.add(type5Item1);
         type5Items.add(type5Item2);
      }

      return type5Items;
   }

   /**
    * Uses the same fill-once pattern with seventeen entries, in display order.
    */
   @Override
   public List getType2Items() {
      if (type2Items.isEmpty()) {
         type2Items.add(type2Item17);
         type2Items.add(type2Item3);
         type2Items.add(type2Item7);
         type2Items.add(type2Item4);
         type2Items.add(type2Item13);
         type2Items.add(type2Item9);
         type2Items.add(type2Item14);
         type2Items.add(type2Item12);
         type2Items.add(type2Item15);
         type2Items.add(type2Item6);
         type2Items.add(type2Item1);
         type2Items.add(type2Item11);
         type2Items.add(type2Item10);
         type2Items.add(type2Item2);
         type2Items.add(type2Item16);
         type2Items.add(type2Item8);
         type2Items.add(type2Item5);
      }

      return type2Items;
   }

   /**
    * Builds the combined type 1 list of fifty-four entries from the item constants of the other
    * groups and the default group. It reads the constants directly, so the other getters do not
    * need to run first. The same item objects also sit in the per-type lists.
    */
   @Override
   public List getType1Items() {
      if (this.mainItems.isEmpty()) {
         this.mainItems.add(type6Item8);
         this.mainItems.add(type6Item9);
         this.mainItems.add(type10Item1);
         this.mainItems.add(type10Item8);
         this.mainItems.add(type10Item9);
         this.mainItems.add(type2Item12);
         this.mainItems.add(type2Item14);
         this.mainItems.add(type6Item5);
         this.mainItems.add(type6Item1);
         this.mainItems.add(type9Item13);
         this.mainItems.add(defaultItem1);
         this.mainItems.add(type9Item2);
         this.mainItems.add(defaultItem5);
         this.mainItems.add(defaultItem3);
         this.mainItems.add(defaultItem8);
         this.mainItems.add(defaultItem7);
         this.mainItems.add(type5Item1);
         this.mainItems.add(type9Item10);
         this.mainItems.add(type9Item16);
         this.mainItems.add(type9Item7);
         this.mainItems.add(type9Item14);
         this.mainItems.add(type6Item14);
         this.mainItems.add(defaultItem2);
         this.mainItems.add(defaultItem4);
         this.mainItems.add(type9Item15);
         this.mainItems.add(type6Item7);
         this.mainItems.add(type9Item11);
         this.mainItems.add(defaultItem10);
         this.mainItems.add(type9Item12);
         this.mainItems.add(type9Item9);
         this.mainItems.add(type9Item1);
         this.mainItems.add(type2Item10);
         this.mainItems.add(type6Item3);
         this.mainItems.add(type7Item6);
         this.mainItems.add(defaultItem9);
         this.mainItems.add(type9Item5);
         this.mainItems.add(type7Item15);
         this.mainItems.add(type9Item8);
         this.mainItems.add(type9Item3);
         this.mainItems.add(type6Item6);
         this.mainItems.add(type2Item8);
         this.mainItems.add(type2Item3);
         this.mainItems.add(type6Item11);
         this.mainItems.add(type7Item2);
         this.mainItems.add(type2Item5);
         this.mainItems.add(type6Item13);
         this.mainItems.add(type7Item11);
         this.mainItems.add(type9Item18);
         this.mainItems.add(type6Item10);
         this.mainItems.add(type7Item4);
         this.mainItems.add(defaultItem6);
         this.mainItems.add(type9Item17);
         this.mainItems.add(type7Item10);
         this.mainItems.add(type7Item8);
      }

      return this.mainItems;
   }
}
