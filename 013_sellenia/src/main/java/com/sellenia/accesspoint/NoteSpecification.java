/*
 * Matches radios whose access point note name contains the search text, ignoring case. The text is
 * lower-cased once in the constructor, so each call only lower-cases the note.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;

public class NoteSpecification implements Specification<Radio> {
	private final String searchText;

	public NoteSpecification(String searchText) {
		this.searchText = searchText.toLowerCase();
	}

	public boolean matchesNote(Radio r) {
		return r.getOwner().getAccessPointNote().getName().toLowerCase().contains(searchText);
	}

	@Override
	public boolean matches(Radio object) {
		return matchesNote(object);
	}

}
