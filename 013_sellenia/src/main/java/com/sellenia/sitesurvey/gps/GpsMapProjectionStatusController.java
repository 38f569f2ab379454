/*
 * Derives a GPS status for the active map: OK when its projection exists and is defined, otherwise
 * NO_REFERENCE_POINT_ON_MAP. The constructor subscribes to map updates and to selection changes,
 * then computes the status once. Either event recomputes it, and listeners are notified only when
 * the value actually changes. Add and remove events from the repository are ignored.
 */
package com.sellenia.sitesurvey.gps;

import com.sellenia.accesspoint.MapController;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.Projection;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

/**
 * A controller which encapsulates information on how the GPS system and the
 * {@link ActiveMapSelection} work together. For example, if the active map
 * has not yet been assigned a GPS projection, we return
 * {@link GpsReceiverStatus#NO_REFERENCE_POINT_ON_MAP}.
 */
public class GpsMapProjectionStatusController {

	private final MapRepository mapRepository;
	
	private final ActiveMapSelection activeMapSelection;

	/**
	 * Starting value. If the first computation in the constructor yields OK, a change event fires
	 * before any status listener can have been added.
	 */
	private GpsReceiverStatus status = GpsReceiverStatus.NO_REFERENCE_POINT_ON_MAP;

	private final UpdateSupport updateSupport = new UpdateSupport();
	
	public GpsMapProjectionStatusController(MapRepository mapRepository, ActiveMapSelection activeMapSelection) {
		this.mapRepository = mapRepository;
		this.activeMapSelection = activeMapSelection;
		updateStatusWhenMapIsModified();
		updateStatusWhenActiveMapSelectionChanges();
		updateStatus();
	}

    /**
     * Convenience constructor that takes the repository and the active selection from the map
     * controller.
     */
    public GpsMapProjectionStatusController(MapController mapController) {
        this(mapController.getMapRepository(), mapController.getActiveMapSelection());
    }
	
	private void updateStatusWhenActiveMapSelectionChanges() {
		activeMapSelection.addSelectionUpdateListener(this::updateStatus);
	}

	private void updateStatusWhenMapIsModified() {
		mapRepository.addListener(new RepositoryListener<Map>() {

			// Additions and removals do not change the projection of the selected map, so only
			// update events trigger a recheck.
			public void elementAdded(Map element) {
			}

			public void elementsAdded(List<Map> elements) {
			}

			public void elementRemoved(Map element) {
			}

			public void elementsRemoved(List<Map> elements) {
			}

			public void elementUpdated(Map map, String property) {
				updateStatus();
			}

			// A batch update triggers one recheck, whichever maps it contains.
			public void elementsUpdated(List<Map> maps, String property) {
				updateStatus();
			}

		});
	}

	/**
	 * Package-visible so the selection listener, registered by method reference, can call it.
	 */
	void updateStatus() {
		GpsReceiverStatus oldStatus = status;
		status = checkStatus();
		if (status != oldStatus) {
			updateSupport.stateUpdated();
		}
	}

	private GpsReceiverStatus checkStatus() {
		if (!isMapProjectionDefined()) {
			return GpsReceiverStatus.NO_REFERENCE_POINT_ON_MAP;
		}
		return GpsReceiverStatus.OK;
	}

	public GpsReceiverStatus getStatus() {
		return status;
	}

	/**
	 * A missing projection counts as undefined, just like a projection that exists but reports
	 * itself undefined.
	 */
	private boolean isMapProjectionDefined() {
		Projection projection = getProjectionOfCurrentMap();
		if (projection == null) {
			return false;
		}
		return projection.isDefined();
	}

	/**
	 * Expects a map to be selected, because the selection's result is dereferenced directly.
	 */
	private Projection getProjectionOfCurrentMap() {
		Map map = activeMapSelection.getSelectedObject();
		return map.getProjection();
	}

	public void addStatusListener(UpdateListener listener) {
		updateSupport.addUpdateListener(listener);
	}
}
