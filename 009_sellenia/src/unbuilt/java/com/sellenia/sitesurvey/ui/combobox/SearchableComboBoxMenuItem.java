/*
 * Wraps one entry of a searchable combo box menu: the item plus flags marking it as a
 * most-recently-used entry or as a header. Equality and hashing use only the item and the
 * recently-used flag. So the same item listed once as recent and once as regular gives two unequal
 * entries, while the header flag never affects comparison.
 */
package com.sellenia.sitesurvey.ui.combobox;

public class SearchableComboBoxMenuItem<E> {

    private final E item;
    private final boolean isMostRecentlyUsed;
    private final boolean isHeader;

    /**
     * Entries built with this constructor are never headers.
     */
    public SearchableComboBoxMenuItem(E item, boolean isMostRecentlyUsed) {
        this(item, isMostRecentlyUsed, false);
    }

    public SearchableComboBoxMenuItem(E item, boolean isMostRecentlyUsed, boolean isHeader) {
        this.item = item;
        this.isMostRecentlyUsed = isMostRecentlyUsed;
        this.isHeader = isHeader;
    }

    public E getItem() {
        return item;
    }

    public boolean isMostRecentlyUsed() {
        return isMostRecentlyUsed;
    }

    public boolean isHeader() {
        return isHeader;
    }

    /**
     * Leaves out isHeader, in line with equals, so equal entries always share a hash code.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (isMostRecentlyUsed ? 1231 : 1237);
        result = prime * result + ((item == null) ? 0 : item.hashCode());
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SearchableComboBoxMenuItem<E> other = (SearchableComboBoxMenuItem<E>) obj;
        if (isMostRecentlyUsed != other.isMostRecentlyUsed) {
            return false;
        }
        if (item == null) {
            if (other.item != null) {
                return false;
            }
        } else if (! item.equals(other.item)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Reports the same two fields that equality uses and leaves out isHeader.
        return "SearchableComboBoxMenuItem [item=" + item + ", isMostRecentlyUsed=" + isMostRecentlyUsed + "]";
    }

}
