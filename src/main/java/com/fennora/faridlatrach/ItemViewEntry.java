/*
 * Holds an index and drawable callback tied to an IconCache; the byte constructor ignores its
 * marker.
 */
package com.fennora.faridlatrach;

final class ItemViewEntry
{
  public int index;
  public DrawableCallback itemRef;
  final IconCache cache;

  private ItemViewEntry(IconCache cache)
  {
    this.cache = cache;
  }

  ItemViewEntry(IconCache cache, byte marker)
  {
    this(cache);
  }
}
