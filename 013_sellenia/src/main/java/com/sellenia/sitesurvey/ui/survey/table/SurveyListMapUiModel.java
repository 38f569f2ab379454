/*
 * Holds the UI state for one map row in the survey list: the map's display name, an expanded flag
 * and the observable list of track rows, whose size is mirrored into a count property. Requests to
 * clear or refresh the selection become events that views subscribe to, and these events are fired
 * on the JavaFX application thread. The view built by createView gets this model and the shared
 * actions.
 */
package com.sellenia.sitesurvey.ui.survey.table;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.ui.survey.ActiveTrackSelection;
import com.sellenia.survey.model.map.Map;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public class SurveyListMapUiModel {

	
	private final Map map;
	
	private final StringProperty mapName = new SimpleStringProperty();
	private final BooleanProperty expanded = new SimpleBooleanProperty();
	
	/**
	 * Package-private so views in this package can use it directly. Every change to this list
	 * updates trackCountPropery through the listener set up in the constructor.
	 */
	final ObservableList<SurveyListUiTrack> tracks = FXCollections.observableArrayList();
	private final ActiveTrackSelection selectedTracks;
	
	final IntegerProperty trackCountPropery = new SimpleIntegerProperty();
	
	final UpdateSupport clearSelectionEvent = new UpdateSupport();
	final UpdateSupport refreshSelectionEvent = new UpdateSupport();

	private final SurveyListUiActions actions;

	public SurveyListMapUiModel(Map map, SurveyListUiActions actions, ActiveTrackSelection selectedTracks) {
		this.map = map;
		this.actions = actions;
		this.selectedTracks = selectedTracks;
		this.tracks.addListener(new ListChangeListener<SurveyListUiTrack>() {
			@Override
			public void onChanged(ListChangeListener.Change<? extends SurveyListUiTrack> change) {
				// Recomputes the size on each change, so the count stays right for add, remove and
				// setAll alike.
				trackCountPropery.set(tracks.size());
			}
		});
		// Sets the starting count, because the listener only reacts to later changes.
		trackCountPropery.set(tracks.size());
		mapName.set(map.getName());
	}

	public Map getMap() {
		return map;
	}

	public void mapUpdated() {
		// The name is copied, not bound, so a rename of the map shows only after this is called.
		mapName.set(map.getName());
	}

	public StringProperty mapNameProperty() {
		return mapName;
	}
	
	public BooleanProperty expandedProperty() {
		return expanded;
	}

	public ObservableList<SurveyListUiTrack> getTracks() {
		return tracks;
	}
	
	public IntegerProperty trackCountProperty() {
		return trackCountPropery;
	}
	
	public SurveyListMapUiView createView() {
		return new SurveyListMapUiView(this, actions);
	}

	public ActiveTrackSelection getActiveTrackSelection() {
		return selectedTracks;
	}

	public void clearSelection() {
		// On the FX thread listeners run at once. From any other thread the event is queued with
		// runLater, so it fires after this method returns.
		if (Platform.isFxApplicationThread()) {
			clearSelectionEvent.stateUpdated();
		}
		else {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					clearSelectionEvent.stateUpdated();
				}
			});
		}
	}
	
	public Observable getClearSelectionEvent() {
		return clearSelectionEvent;
	}

	public void refreshSelection() {
		// Same threading rule as clearSelection: it fires synchronously on the FX thread and is
		// deferred otherwise.
		if (Platform.isFxApplicationThread()) {
			refreshSelectionEvent.stateUpdated();
		}
		else {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					refreshSelectionEvent.stateUpdated();
				}
			});
		}
		
	}
	
	public Observable getRefreshSelectionEvent() {
		return refreshSelectionEvent;
	}

}
