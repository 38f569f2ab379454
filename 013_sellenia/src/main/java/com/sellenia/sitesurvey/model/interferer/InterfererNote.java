package com.sellenia.sitesurvey.model.interferer;

import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.survey.model.entity.ID;

import java.util.List;

public class InterfererNote extends CustomNote {

	/**
	 * Same property name string as Image.IMAGE_RESOURCE_PROPERTY.
	 */
	public static final String IMAGE_RESOURCE_PROPERTY = "image_resource";
	
	private final Interferer interferer;

	/**
	 * Create a new interferer note using the List of Notes provided.
	 * 
	 * @param notes
	 *            the List of Notes to use
	 * @param interferer
	 *            the Interferer this note belongs to
	 */
	public InterfererNote(List<Note> notes, Interferer interferer) {
		super(new ID(), notes);
		this.interferer = interferer;
	}
	
	public InterfererNote(Interferer interferer) {
		super(new ID());
		this.interferer = interferer;
	}
	
	public Interferer getInterferer() {
	    return interferer;
	}

	@Override
	public InterfererNote copy() {
		// The copy gets a new ID and copied notes, but points to the same Interferer as this note.
		InterfererNote copy = new InterfererNote(copyNotes(),getInterferer());
		return copy;

	}

}
