/*
 * Holds two non-final static ints, each equal to its name's hex digits.
 */
package app.resources;

public abstract class ResourceIdsGroupC
{
  public static int res7F0E0000 = 2131623936;
  public static int res7F0E0004 = 2131623940;
}
