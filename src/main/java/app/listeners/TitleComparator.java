/*
 * Orders Download objects by name with case-sensitive String.compareTo, ascending when sortOrder
 * is 1 and descending for any other value; anything other than a Download throws
 * ClassCastException.
 */
package app.listeners;

import java.util.Comparator;

import app.model.Download;

public final class TitleComparator implements Comparator {
  public final int sortOrder;

  public TitleComparator(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  @Override
  public final int compare(Object obj, Object obj2) {
    Download download = (Download) obj;
    Download download2 = (Download) obj2;
    if (!"resourceTitle".toLowerCase().equals("resourcetitle")) {
      return 0;
    }
    if (this.sortOrder == 1) {
      return download.name.compareTo(download2.name);
    }
    return download2.name.compareTo(download.name);
  }
}
