/*
 * A Survey holds its recording, its name-bearing note, its history and its bookmarks, keeping the
 * recording, note and history in undoable properties and the bookmarks in an undoable list. The
 * constructor wires the recording, history and note so that changes in them are reported as
 * propertyChanged events of this survey through getContext(). setRecording swaps recordings by
 * muting the old recording's events and attaching the survey's context to the new one. pack, the
 * constructor and copies all go through setRecording. Most query methods delegate to the current
 * recording, and hasNoiseData caches its answer after the first computation.
 */
package com.sellenia.sitesurvey.model.survey;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.survey.recording.BinaryFileRecording;
import com.sellenia.sitesurvey.model.survey.recording.NullRecording;
import com.sellenia.sitesurvey.model.survey.recording.ProxyRecording;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullEventContext;
import com.sellenia.survey.model.entity.ObjectHistory;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableList;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;

import java.util.Iterator;
import java.util.stream.Stream;

public class Survey extends ContextAwareBaseEntity<Survey> implements Similarable<Survey> {

    public static final String RECORDING_PROPERTY = "recording";

    /**
     * The recording starts as the null recording so that the first setRecording call, made from
     * the constructor, always has an old recording to detach.
     */
    private UndoableProperty<Survey,Recording> recording = new UndoableProperty<>(this, NullRecording.getInstance(), RECORDING_PROPERTY);
    /**
     * The note starts out null and is replaced in the constructor, so getSurveyNote only works
     * once construction has finished.
     */
    private final UndoableProperty<Survey, SurveyNote> surveyNote = new UndoableProperty<>(this, null);
    private final UndoableProperty<Survey, ObjectHistory> history = new UndoableProperty<>(this, new ObjectHistory());
    private UndoableList<Survey, SurveyBookmark> surveyBookmarks = new UndoableList<>(this);
	private final EventContext recordingEventContext;
	/**
	 * A null value means the answer has not been computed yet, while a non-null value is the
	 * cached result.
	 */
	private Boolean hasNoiseData = null;

    public Survey(String name) {
        this(name, NullRecording.getInstance());
    }

    public Survey(String name, Recording recording) {
        this(new ID(), name, recording);
    }

    public Survey(ID id, String name, Recording recording) {
        super(id);

        // Null arguments are rejected before any event wiring happens.
        if (name == null) {
            throw new IllegalArgumentException("name null");
        }
        if (recording == null) {
            throw new IllegalArgumentException("recording null");
        }

		// The lambda calls getContext() at the moment an event fires, so it reports to whatever
		// context the survey has at that time.
		recordingEventContext = () -> getContext().propertyChanged(this);

        history.getValue().setEventContext(() -> getContext().propertyChanged(this));
        // This call must follow the assignment of recordingEventContext, because setRecording
        // hands that field to the new recording and would otherwise pass null.
        setRecording(recording);

        // The name is stored in the note rather than in the survey, and toString and isSimilar
        // both read it from there.
        surveyNote.setValue(new SurveyNote(this));
        getSurveyNote().setName(name);
        getSurveyNote().setEventContext(() -> getContext().propertyChanged(this));
    }

    public ObjectHistory getHistory() {
        return history.getValue();
    }

    public Recording getRecording() {
        return recording.getValue();
    }

    public UndoableList<Survey, SurveyBookmark> getSurveyBookmarks() {
        return surveyBookmarks;
    }

    public void addSurveyBookmark(SurveyBookmark bookmark) {
        // The contains check keeps the list free of duplicates, as judged by SurveyBookmark
        // equality. A repeated add therefore does nothing.
        if(!surveyBookmarks.contains(bookmark)) {
            surveyBookmarks.add(bookmark);
        }
    }

    public void removeSurveyBookmark(SurveyBookmark bookmark) {
        surveyBookmarks.remove(bookmark);
    }

    public SurveyBookmark getSurveyBookmark(TimePoint timePoint) {
        // The window runs from THRESHOLD_DURATION before timePoint to THRESHOLD_DURATION after it,
        // with both ends included. The first bookmark in list order that falls inside is returned,
        // and null is returned when none does.
        TimeInterval interval = new TimeInterval(
                timePoint.minus(SurveyBookmark.THRESHOLD_DURATION), true,
                timePoint.plus(SurveyBookmark.THRESHOLD_DURATION), true);
        for (SurveyBookmark bookmark : surveyBookmarks) {
            if(interval.includes(bookmark.getTimePoint())) {
                return bookmark;
            }
        }
        return null;
    }

    public boolean isOnMap(Map map) {
        return getRecording().hasRoutePointsOnMap(map);
    }

    @Override
    public String toString() {
        return getSurveyNote().getName();
    }

    public void setRecording(final Recording newRecording) {
        Recording oldRecording = getRecording();
        // The outgoing recording gets a no-op context so that it stops raising change events on
        // this survey.
        oldRecording.setEventContext(NullEventContext.INSTANCE);
        newRecording.setEventContext(recordingEventContext);
        recording.forceSetValue(newRecording);
    }

    public boolean hasNoiseData() {
		// On the first call, each passive unit's measurement stream is scanned for a known noise
		// value. A stream is closed by try-with-resources before the next one opens. For example,
		// with three units where only the second has noise, two streams are read and true is
		// cached. With no unit matching, false is cached.
		if (hasNoiseData == null) {
			hasNoiseData = false;
			Iterator<ScanningUnit> scanningUnitIterator = getRecording().passiveScanningUnitIterator();
			while (scanningUnitIterator.hasNext()) {
				ScanningUnit scanningUnit = scanningUnitIterator.next();
				try (Stream<Measurement> measurements = getRecording().measurements(scanningUnit)) {
					// Each unit's result overwrites the field, which is safe because a true result
					// returns immediately below.
					hasNoiseData = measurements.anyMatch((m) -> m.getStationMeasurement().getNoise().isKnown());
				}
				if (hasNoiseData) {
					return true;
				}
			}
		}
		return hasNoiseData;
	}

    public Iterator<Measurement> measurementIterator(ScanningUnit scanningUnit) {
        return getRecording().measurementIterator(scanningUnit);
    }

    public Iterator<AccessPointMeasurement> findAllAccessPointMeasurements() {
        return getRecording().listAllAccessPointMeasurements();
    }

    public Iterator<AccessPointMeasurement> findAllAccessPointMeasurements(ScanningUnit scanningUnit) {
        return getRecording().findAccessPointMeasurements(scanningUnit);
    }

    public Iterator<BleDeviceMeasurement> findAllBleDeviceMeasurements(BleAdapterInformation scanningUnit) {
        return getRecording().getBlePart().findAccessPointMeasurements(scanningUnit);
    }

    public Iterator<BleDeviceMeasurement> findAllBleDeviceMeasurements() {
        return getRecording().getBlePart().listAllAccessPointMeasurements();
    }

    public void pack(BinaryStore binaryStore) {
        // The recording is replaced by a binary-file-backed recording keyed by this survey's id.
        // Going through setRecording moves the event wiring to the new recording.
        Recording packedRecording = BinaryFileRecording.from(getRecording(), getId(), binaryStore);
        setRecording(packedRecording);
    }

    public void removeTrack(MACAddress macAddress) {
        // When no passive unit has the given MAC address, null is passed on to removeTrack.
        ScanningUnit scanningUnit = findScanningUnit(macAddress);
        getRecording().removeTrack(scanningUnit);
    }

    private ScanningUnit findScanningUnit(MACAddress macAddress) {
        ScanningUnit result = null;
        Iterator<ScanningUnit> scanningUnitIterator = getRecording().passiveScanningUnitIterator();
        while (scanningUnitIterator.hasNext()) {
            ScanningUnit scanningUnit = scanningUnitIterator.next();
            // The first passive unit whose MAC address matches wins, and later units are not
            // examined.
            if (scanningUnit.getMacAddress().equals(macAddress)) {
                result = scanningUnit;
                break;
            }
        }
        return result;
    }

    public boolean containsCalibrationTracks() {
        // The method returns true at the first calibration track and false when the recording has
        // no tracks.
        Iterator<Track> tIt = getRecording().trackIterator();
        while(tIt.hasNext()) {
            Track t = tIt.next();
            if(t.isCalibrationData()) {
                return true;
            }
        }
        return false;
    }

    public boolean containsTestingTracks() {
        Iterator<Track> tIt = getRecording().trackIterator();
        while(tIt.hasNext()) {
            Track t = tIt.next();
            if(t.isTestingData()) {
                return true;
            }
        }
        return false;
    }

    public SurveyNote getSurveyNote() {
        return surveyNote.getValue();
    }

    @Override
    public Survey copy() {
        return copyWithId(getId());
    }

    public Survey copyWithId(final ID id) {
        // The copy keeps the id and name and wraps the current recording in a ProxyRecording.
        // Bookmarks are re-added through addSurveyBookmark. History and the note's custom notes
        // are not carried over.
        Survey copy = new Survey(id, getSurveyNote().getName(), new ProxyRecording(getRecording()));
        getSurveyBookmarks().forEach(bookmark -> copy.addSurveyBookmark(bookmark));
        return copy;
    }

    @Override
    public boolean isSimilar(final Survey other) {
        // Two surveys count as similar when their names, recording begin and end, and route-point
        // counts all match. Ids and measurement content are not compared.
        if (getSurveyNote().getName().equals(other.getSurveyNote().getName())
                && getRecording().getBegin().equals(other.getRecording().getBegin())
                && getRecording().getEnd().equals(other.getRecording().getEnd())
                && getRecording().getRoutePointCount() == other.getRecording().getRoutePointCount()) {
            return true;
        } else {
            return false;
        }
    }

}
