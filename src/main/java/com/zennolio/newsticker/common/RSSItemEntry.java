/*
 * Immutable pairing of a parsed feed item with its feed URI and a name; the model hands these to
 * the adapter, which polls them. Equality compares the item and the URI only, so two entries that
 * differ only by name are equal.
 */
package com.zennolio.newsticker.common;

import org.mcsoxford.rss.RSSItem;

public class RSSItemEntry {

    private final String mUri;
    private final RSSItem mItem;
    private final String mName;

    public RSSItemEntry(String uri, RSSItem item, String name) {
        mUri = uri;
        mItem = item;
        mName = name;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof RSSItemEntry) {
            final RSSItemEntry i2 = (RSSItemEntry) o;
            return i2.mItem.equals(mItem) && i2.mUri.equals(mUri);
        }

        return false;
    }

    /** Built from the same item and URI as equals. */
    @Override
    public int hashCode() {
        return 31 * (mItem == null ? 0 : mItem.hashCode()) + (mUri == null ? 0 : mUri.hashCode());
    }

    public RSSItem getItem() {
        return mItem;
    }

    public String getName() {
        return mName;
    }

    public String getUri() {
        return mUri;
    }

    @Override
    public String toString() {
        // Reads the item's title, so it needs a non-null item.
        return super.toString() + " [" + mItem.getTitle() + ", " + mUri + "]";
    }
}
