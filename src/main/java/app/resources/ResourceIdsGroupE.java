/*
 * Holds static ints: ten literals equal to their names' hex digits, such as 0x7F12000E =
 * 2131886094, and one read from R.style.toolbar_subtitle.
 */
package app.resources;

public abstract class ResourceIdsGroupE
{
  public static int res7F12000E = 2131886094;
  public static int res7F120018 = 2131886104;
  public static int res7F120019 = 2131886105;
  public static int res7F12001B = 2131886107;
  public static int res7F1200FA = 2131886330;
  public static int res7F12010F = 2131886351;
  public static int res7F120247 = 2131886663;
  public static int res7F120322 = 2131886882;
  public static int res7F12032D = 2131886893;
  public static int res7F12032E = 2131886894;
  /**
   * Assigned when this class initializes, not from a literal.
   */
  public static int toolbar_subtitle = R.style.toolbar_subtitle;
}
