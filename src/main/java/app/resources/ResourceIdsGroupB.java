/*
 * Holds one non-final static int equal to its name's hex digits.
 */
package app.resources;

public abstract class ResourceIdsGroupB
{
  public static int res7F0D0004 = 2131558404;
}
