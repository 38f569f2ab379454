package com.sellenia.sitesurvey.ui.levels;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.limits.Limits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Model holding the markers, the selected marker and the levels derived from them.
 */
public class MarkerModel {
	
	/**
	 * Markers are kept in insertion order, not sorted by position.
	 */
	private List<Marker> markers = new ArrayList<>();
	private Marker selectedMarker;
	private Limits levels;
	private UpdateSupport updateSupport = new UpdateSupport();
	private double min;
	private double max;

	/**
	 * Getters and setters for the fields.
	 */
	public List<Marker> getMarkers() {
		return markers;
	}

	public void setMarkers(List<Marker> markers) {
		this.markers = markers;
	}

	public Marker getSelectedMarker() {
		return selectedMarker;
	}

	public void setSelectedMarker(Marker selectedMarker) {
		this.selectedMarker = selectedMarker;
	}
	
	public UpdateSupport getUpdateSupport() {
		return updateSupport;
	}
	
	void addUpdateListener(UpdateListener listener) {
		getUpdateSupport().addUpdateListener(listener);
	}

	/**
	 * Return the levels curated from the markers in this model. Will internally
	 * ensure the returned list is non-null.
	 */
	public Limits getLevels() {
		// The levels are cached. Every mutator that moves, adds or removes a marker sets them to
		// null, so the next call rebuilds them from the current markers.
		if (this.levels == null) {
			this.levels = createLevels();
		}

		return this.levels;
	}

	public void setLevelList(Limits levels) {
		this.levels = levels;
	}

	/**
	 * Initializes the markers based on the given levels.
	 * 
	 * @param limits
	 */
	public void initMarkersFromLevels(Limits limits) {
		// An empty limit list throws on get(0). The first and last limits become min and max, and
		// each limit becomes a position relative to them. For example, limits -90, -70, -50 give
		// range 40 and markers 0, 0.5 and 1.
		List<Double> levels = limits.listLimits();
		this.min = levels.get(0);
		this.max = levels.get(levels.size() - 1);
		double range = this.max - this.min;

		for (double level : levels) {
			// Markers are appended to any existing ones. The cached levels are not cleared and no
			// listeners are notified here.
			getMarkers().add(new Marker((level - this.min) / range));
		}
	}

	/**
	 * Creates new levels from the min and max values and the markers. Used
	 * when levels is null.
	 */
	private Limits createLevels() {
		List<Double> levels = new ArrayList<>();
		// Min and max always come first, followed by one value per marker in list order.
		levels.add(this.min);
		levels.add(this.max);

		for (Marker marker : getMarkers()) {
			levels.add(marker.toValue(this.min, this.max));
		}
		
		return new FreeLimits(levels);
	}

	/**
	 * This method will create a new marker with the received x value and
	 * select it.
	 * 
	 * @param x
	 *            The position to place the new marker
	 */
	public void newMarker(double x) {
		Marker marker = new Marker(x);

		getMarkers().add(marker);
		setSelectedMarker(marker);
		setLevelList(null);
		// Listeners are notified only after the marker, selection and cache are all updated.
		getUpdateSupport().stateUpdated();
	}

	/**
	 * This method will update position of the selected marker to the received x
	 * value.
	 * 
	 * @param x
	 *            The desired position for the selected marker.
	 */
	public void updateSelectedMarker(double x) {
		if (!hasSelectedMarker()) {
			return;
		}

		getSelectedMarker().setValue(x);
		setLevelList(null);
		getUpdateSupport().stateUpdated();
	}

	/**
	 * This method will add the selected marker to the marker list.
	 */
	public void addSelectedMarker() {
		if (!hasSelectedMarker()) {
			return;
		}
		
		// This clears the cached levels and notifies listeners.
		getMarkers().add(getSelectedMarker());
		setLevelList(null);
		getUpdateSupport().stateUpdated();
	}

	/**
	 * This method will remove the selected marker.
	 */
	public void removeSelectedMarker() {
		if (!hasSelectedMarker()) {
			return;
		}
		// The removed marker stays selected.
		getMarkers().remove(getSelectedMarker());
		setLevelList(null);
		getUpdateSupport().stateUpdated();
	}
	
	public Marker nearestMarker(final int x, int width) {
		// Returns null when there are no markers. Otherwise it returns the marker with the
		// smallest distanceTo for this x and width.
		if (getMarkers().isEmpty()) {
			return null;
		}
		return Collections.min(
				getMarkers(), 
				new Comparator<Marker>() {
					@Override
					public int compare(Marker o1, Marker o2) {
						return Double.compare(
								o1.distanceTo(x, width),
								o2.distanceTo(x, width));
					}
				});
	}

	public boolean hasSelectedMarker() {
		return getSelectedMarker() != null;
	}

	/**
	 * De-select markers
	 */
	void clearSelection() {
		setSelectedMarker(null);
	}
}
