/*
 * Immutable pair of a value and whether it is offered in the recently used section. Equality and
 * hashing cover both fields, so the same value listed in both sections gives two distinct entries.
 */
package com.sellenia.sitesurvey.ui.combobox;

public class SearchableComboBoxMenuItem<E> {

	private final E item;
	private final boolean isMostRecentlyUsed;
	
	public SearchableComboBoxMenuItem(E item, boolean isMostRecentlyUsed) {
		this.item = item;
		this.isMostRecentlyUsed = isMostRecentlyUsed;
	}
	
	public E getItem() {
		return item;
	}

	public boolean isMostRecentlyUsed() {
		return isMostRecentlyUsed;
	}
	
	// simple wrappers etc.
	// ====================
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
		result = prime * result + (isMostRecentlyUsed ? 1231 : 1237);
		result = prime * result + ((item == null) ? 0 : item.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so an instance of a subclass never equals a plain instance.
		if (getClass() != obj.getClass())
			return false;
		@SuppressWarnings("unchecked")
		SearchableComboBoxMenuItem<E> other = (SearchableComboBoxMenuItem<E>) obj;
		if (isMostRecentlyUsed != other.isMostRecentlyUsed)
			return false;
		if (item == null) {
			if (other.item != null)
				return false;
		} else if (!item.equals(other.item))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "SearchableComboBoxMenuItem [item=" + item + ", isMostRecentlyUsed=" + isMostRecentlyUsed + "]";
	}
	
}
