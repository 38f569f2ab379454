/*
 * Immutable description of one map label: its identity, owning map id, optional text, world
 * position, an observable offset and an alignment. Equality and hash code use only the id, so two
 * instances with the same id count as the same label whatever their text or position.
 */
package com.sellenia.sitesurvey.ui.map.jfx.label;

import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.survey.model.entity.ID;

import java.util.Optional;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ObservableDoubleValue;
import javafx.geometry.Pos;

public class LabelData implements LayerObjectData {

	private final ID                      id;
	private final ID                      mapId;
	/**
	 * Absent text is shown as an empty label.
	 */
	private final Optional<String>        text;
	private final double                  x;
	private final double                  y;
	/**
	 * Observable, so a node bound to it moves when the offset changes; LabelNode multiplies it by
	 * the zoom level.
	 */
	private final ObservableDoubleValue   offset;
	private final Pos alignment;
	
	public static final double DEFAULT_OFFSET = 0.0;
	public static final Pos DEFAULT_ALIGNMENT = Pos.BOTTOM_CENTER;


	public LabelData(ID id, ID mapId, Optional<String> text, double x, double y) {
		// Defaults to a fixed zero offset and bottom-centre alignment.
		this(id, mapId, text, x, y, new SimpleDoubleProperty(DEFAULT_OFFSET), DEFAULT_ALIGNMENT);
	}

	public LabelData(ID id, ID mapId, Optional<String> text, double x, double y, ObservableDoubleValue offset,
			Pos alignment) {

		this.id = id;
		this.mapId = mapId;
		this.text = text;
		this.x = x;
		this.y = y;
		this.offset = offset;
		this.alignment = alignment;
	}

	public ID getId() {
		
		return this.id;
	}
	
	public ID getMapId() {

		return this.mapId;
	}

	public Optional<String> getText() {

		return this.text;
	}

	public double getX() {

		return this.x;
	}

	public double getY() {

		return this.y;
	}

	public ObservableDoubleValue getOffset() {

		return this.offset;
	}

	public Pos getAlignment() {

		return this.alignment;
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;
		// Hashes only the id, matching equals; a null id hashes to 31.
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());

		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LabelData other = (LabelData) obj;

		// Two null ids count as equal.
		if (this.id == null) {
			if (other.id != null)
				return false;
		} else if (!this.id.equals(other.id))
			return false;

		return true;
	}

}
