/*
 * Reads BLE measurements of one recording part back from binary track data kept in a component
 * store. Each call to measurements or scannings opens the track's data component for an adapter
 * and decodes it with a BleTrackBinaryReader. The reader times measurements relative to the start
 * of this part's time interval. Scannings wrap each measurement into its own one-measurement scan.
 * The positioned iterator instead walks the inherited measurement iterator and places each
 * measurement on the route by its timestamp.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.recording.BleRecording;
import com.sellenia.sitesurvey.model.ble.survey.recording.BleTrack;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.ble.survey.scanning.DefaultBleMeasurementList;
import com.sellenia.sitesurvey.model.survey.route.PositionedMeasurement;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.sitesurvey.project.json.bletrack.BleTrackBinaryReader;
import com.sellenia.survey.esx.store.ComponentStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Position;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class BleBinaryFileRecordingPart extends
    GenericBinaryFileRecordingPart<BleTrack, BleScanning, BleAdapterInformation, BleMeasurement, BleDeviceMeasurement>
    implements BleRecording {

  /**
   * Store that holds the binary track data components read by createTrackInputStream.
   */
  private final ComponentStore componentStore;
  /**
   * Only its start is used, as the epoch-millisecond base time handed to each
   * BleTrackBinaryReader.
   */
  private final TimeInterval timeInterval;
  /**
   * Route used to look up a position for each measurement timestamp.
   */
  private final Route route;

  protected BleBinaryFileRecordingPart(ComponentStore componentStore, Iterator<BleTrack> tracks, Map<BleAdapterInformation, List<BleDeviceMeasurement>> bleDeviceMeasurements, TimeInterval timeInterval, Route route, Supplier<EventContext> eventContext) {
    super(tracks, bleDeviceMeasurements, eventContext);
    this.componentStore = componentStore;
    this.timeInterval = timeInterval;
    this.route = route;
  }

  /**
   * Unlike scannings, this does not check findTrack first. The stored field ID for the adapter
   * goes straight into the component lookup. Store and I/O failures reach the caller as unchecked
   * RuntimeExceptions.
   */
  @Override
  public Stream<BleMeasurement> measurements(BleAdapterInformation scanningUnit) {
    try {
      InputStream trackIs = createTrackInputStream(trackAdapterToBinaryFieldIdMapping.get(scanningUnit));
      // Base time is the interval start as milliseconds since the epoch, from
      // java.util.Date.getTime().
      BleTrackBinaryReader reader = new BleTrackBinaryReader(new DataInputStream(trackIs), trackIdManagers.get(scanningUnit), timeInterval.start().asJavaUtilDate().getTime());
      return reader.measurements();
    } catch (RecordNotFoundException ex) {
      throw new RuntimeException(ex);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public Stream<BleScanning> scannings(BleAdapterInformation scanningUnit) {
    BleTrack track = findTrack(scanningUnit);
    // An adapter with no track in this part yields an empty stream rather than an error.
    if (track == null) {
      return Stream.empty();
    }

    try {
      InputStream trackIs = createTrackInputStream(trackAdapterToBinaryFieldIdMapping.get(scanningUnit));
      BleTrackBinaryReader reader = new BleTrackBinaryReader(new DataInputStream(trackIs), trackIdManagers.get(scanningUnit), timeInterval.start().asJavaUtilDate().getTime());
      // Each decoded measurement becomes one scanning, so N measurements give N scannings.
      return reader.measurements().map(m -> toScan(m, scanningUnit));
    } catch (RecordNotFoundException ex) {
      throw new RuntimeException(ex);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Builds a scan spanning exactly one millisecond from the measurement's timestamp. For example,
   * a measurement at t gives the interval t to t+1 ms, containing only that measurement.
   */
  private BleScanning toScan(BleMeasurement m, BleAdapterInformation scanningUnit) {
    return new BleScanning(m.getTimestamp().until(m.getTimestamp().plus(Duration.milliseconds(1))), new DefaultBleMeasurementList(Collections.singletonList(m)), scanningUnit);
  }

  private InputStream createTrackInputStream(ID trackId) throws IOException, RecordNotFoundException {
    return componentStore.openRootComponentDataInputStream(ProjectComponent.getBleTrackDataComponent(trackId));
  }

  /**
   * Collects every measurement into a LinkedList before returning, so the full track is read up
   * front. The iterator then reads from that list. An unknown adapter gives an empty iterator.
   */
  @Override
  public Iterator<PositionedMeasurement<BleMeasurement>> positionedMeasurementIterator(BleAdapterInformation scanningUnit) {
    List<PositionedMeasurement<BleMeasurement>> result = new LinkedList<>();
    BleTrack track = findTrack(scanningUnit);
    if (track != null) {
      Iterator<BleMeasurement> measurementIterator = measurementIterator(track.getScanningUnit());
      while (measurementIterator.hasNext()) {
        BleMeasurement measurement = measurementIterator.next();
        // Position comes from the route at the measurement's own timestamp, not from any stored
        // location.
        Position position = route.positionAt(measurement.getTimestamp());
        result.add(new PositionedMeasurement<>(position, measurement));
      }
    }
    return result.iterator();
  }
}
