/*
 * Base for simulated radios that keeps each setting in an UndoableProperty owned by the radio and
 * reports a single generated measurement and address. Field initializers set defaults first. The
 * constructor then replaces the mounting, the technology and the transmit power, in that order,
 * and the optional second constructor adds default antenna types only after that. Tilt is stored
 * without any mounting adjustment, and getAntennaTilt adds the offset between the current mounting
 * and the antenna type's default mounting. accessPointMeasurements and bssIdValues each produce a
 * one-element stream from the factory methods, so each call builds a fresh value.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaType.Mounting;
import com.sellenia.sitesurvey.model.antenna.UnknownAntennaType;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.mimo.MimoDefinition;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.Power;
import com.google.common.base.Objects;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public abstract class AbstractSimulatedRadio<ADDRESS_TYPE, APM_TYPE extends GenericDeviceMeasurement<ADDRESS_TYPE>>
    extends AbstractRadio implements SimulatedRadio<ADDRESS_TYPE, APM_TYPE> {

  /**
   * Maximum number of supported spatial streams in default
   * configuration
   */
  public static final int DEFAULT_SPATIAL_STREAM_COUNT = 2;
  /**
   * Both constructor arguments are DEFAULT_SPATIAL_STREAM_COUNT, so both are 2.
   */
  public static final MimoDefinition DEFAULT_MIMO = new MimoDefinition(DEFAULT_SPATIAL_STREAM_COUNT,
      DEFAULT_SPATIAL_STREAM_COUNT);

  /** Default antenna direction */
  public static final double DEFAULT_ANTENNA_DIRECTION = 0;
  /** Default antenna tilt */
  public static final double DEFAULT_ANTENNA_TILT = 0;
  /** Default antenna type */
  public static final AntennaType DEFAULT_ANTENNA = AntennaType.omnidirectional();
  public static final Length DEFAULT_ANTENNA_HEIGHT = Length.metres(2.4);

  /**
   * Held in a plain field rather than an UndoableProperty, and empty until setAccessPointIndex is
   * called.
   */
  private Optional<Integer> accessPointIndex = Optional.empty();

  /**
   * Filled only by the second constructor and read by getDefaultAntennaType.
   * getAllDefaultAntennaTypes hands out this same object, not a copy.
   */
  protected final RadioAntennaTypes defaultAntennaTypes = new RadioAntennaTypes();

  /**
   * The 5 GHz Wi-Fi value is only a placeholder, because the constructor overwrites it with a
   * value chosen by technology and band.
   */
  private final UndoableProperty<AbstractRadio, Power> transmitPower = //
      new UndoableProperty<>(this, SimulatedWifiRadioImpl.DEFAULT_TRANSMIT_POWER_5_GHZ);
  protected final UndoableProperty<AbstractRadio, RadioTechnology> radioTechnology = //
      new UndoableProperty<>(this, RadioTechnology.IEEE802_11);
  private final UndoableProperty<AbstractRadio, AntennaType> antenna = //
      new UndoableProperty<>(this, DEFAULT_ANTENNA);
  private final UndoableProperty<AbstractRadio, Double> antennaDirection = //
      new UndoableProperty<>(this, DEFAULT_ANTENNA_DIRECTION);
  /**
   * Excludes mounting angle offset.
   */
  private final UndoableProperty<AbstractRadio, Double> antennaTilt = //
      new UndoableProperty<>(this, DEFAULT_ANTENNA_TILT);
  private final UndoableProperty<AbstractRadio, Length> antennaHeight = //
      new UndoableProperty<>(this, DEFAULT_ANTENNA_HEIGHT);
  protected final UndoableProperty<AbstractRadio, MimoDefinition> mimoDefinition = //
      new UndoableProperty<>(this, DEFAULT_MIMO);
  private final UndoableProperty<AbstractRadio, Boolean> bRadioEnabled = //
      new UndoableProperty<>(this, true);
  /**
   * Starts as UNKNOWN but is replaced in the constructor by the antenna type's default mounting.
   */
  private final UndoableProperty<AbstractRadio, Mounting> antennaMounting = //
      new UndoableProperty<>(this, Mounting.UNKNOWN);

  protected AbstractSimulatedRadio(ID id, RadioTechnology inRadioTechnology, FrequencyBand frequencyBand) {
    super(id);
    // Field initializers have already run, so the antenna here is still DEFAULT_ANTENNA and the
    // mounting becomes the omnidirectional type's default mounting.
    setMounting(getAntennaType().getDefaultMounting());
    setRadioTechnology(inRadioTechnology);
    // Writes the property directly with the power from getDefaultTransmitPower for the given
    // technology and band.
    transmitPower.setValue(getDefaultTransmitPower(inRadioTechnology, frequencyBand));
  }

  protected AbstractSimulatedRadio(ID id,
                                   RadioAntennaTypes allDefaultAntennas,
                                   RadioTechnology inRadioTechnology,
                                   FrequencyBand frequencyBand) {
    this(id, inRadioTechnology, frequencyBand);
    // Defaults are added after the delegated constructor, so the mounting and power chosen there
    // do not depend on them.
    defaultAntennaTypes.add(allDefaultAntennas);
  }

  /**
   * @return the transmit power of this device radio
   */
  @Override
  public Power getTransmitPower() {
    return transmitPower.getValue();
  }

  /**
   * Set the transmit power of this device radio to a given value.
   *
   * @param transmitPower
   *          the transmit power
   */
  @Override
  public void setTransmitPower(Power transmitPower) {
    this.transmitPower.setValue(transmitPower);
  }

  @Override
  public boolean isRadioEnabled() {
    return bRadioEnabled.getValue();
  }

  @Override
  public void setRadioEnabled(boolean state) {
    // When the value is unchanged, setValue is skipped, so nothing is written.
    if (bRadioEnabled.getValue().equals(state)) {
      return;
    }
    bRadioEnabled.setValue(state);
  }

  /**
   * @return the antenna type assigned to this radio,
   *         default omnidirectional
   */
  @Override
  public AntennaType getAntennaType() {
    return antenna.getValue();
  }

  /**
   * Set the antenna type for this radio.
   *
   * @param antenna
   *          the new antenna (may be {@link UnknownAntennaType})
   */
  @Override
  public void setAntenna(AntennaType antenna) {
    this.antenna.setValue(antenna);
  }

  @Override
  public void setAntennaDirection(double angle) {
    // Both ends are accepted and nothing is normalised: 0 and 360 pass, while -1 or 360.5 throw.
    if (angle < 0 || angle > 360) {
      throw new IllegalArgumentException("Antenna direction should be [0, 360], was " + angle);
    }
    antennaDirection.setValue(angle);
  }

  @Override
  public double getAntennaDirection() {
    return antennaDirection.getValue();
  }

  /** Antenna type matching this radio technology and band. */
  @Override
  public AntennaType getDefaultAntennaType(FrequencyBand band) {
    // The lookup uses the current technology, and a missing entry becomes the UnknownAntennaType
    // instance, so callers never receive null.
    AntennaType retVal = defaultAntennaTypes.get(radioTechnology.getValue(), band);
    return retVal == null ? UnknownAntennaType.getInstance() : retVal;
  }

  @Override
  public RadioAntennaTypes getAllDefaultAntennaTypes() {
    return defaultAntennaTypes;
  }

  /**
   * @return a copy with a new ID
   */
  @Override
  public AbstractRadio copy() {
    // A fresh ID is passed to copyWithId, so the copy never shares the original's ID.
    return copyWithId(new ID());
  }

  @Override
  public MimoDefinition getMimoDefinition() {
    return mimoDefinition.getValue();
  }

  @Override
  public double getAntennaTilt() {
    // For example, with a stored tilt of 10 and a mounting offset of 90, the result is 100.
    return antennaTilt.getValue() + getAntennaTiltMountingOffset();
  }

  @Override
  public double getAntennaTiltWithoutMountingOffset() {
    return antennaTilt.getValue();
  }

  @Override
  public double getAntennaTiltMountingOffset() {
    final Mounting defaultMounting = antenna.getValue().getDefaultMounting();
    // With an UNKNOWN default mounting there is no reference angle, so the offset is 0. Otherwise
    // it is the current mounting's offset minus the default's, e.g. 90 - 0 = 90, and it is 0
    // whenever the current mounting equals the default.
    if (!defaultMounting.equals(Mounting.UNKNOWN)) {
      return getMounting().getTiltAngleOffset() - defaultMounting.getTiltAngleOffset();
    }
    return 0;
  }

  @Override
  public void setAntennaTilt(double angle) {
    // Stores the raw tilt without the mounting offset and, unlike setAntennaDirection, applies no
    // range check.
    antennaTilt.setValue(angle);
  }

  @Override
  public void setAntennaHeight(Length height) {
    antennaHeight.setValue(height);
  }

  @Override
  public Length getAntennaHeight() {
    return antennaHeight.getValue();
  }

  @Override
  public boolean isSimulated() {
    return true;
  }

  /**
   * Any technology other than Bluetooth, including IEEE802_11, gets the Wi-Fi default for the
   * band.
   */
  public static Power getDefaultTransmitPower(RadioTechnology radioTechnology, FrequencyBand frequencyBand) {
    if (RadioTechnology.IEEE802_11.equals(radioTechnology)) {
      return SimulatedWifiRadioImpl.getDefaultTransmitPower(frequencyBand);
    } else if (RadioTechnology.BLUETOOTH.equals(radioTechnology)) {
      return SimulatedBleRadioImpl.getDefaultTransmitPower(frequencyBand);
    }
    return SimulatedWifiRadioImpl.getDefaultTransmitPower(frequencyBand);
  }

  @Override
  public RadioTechnology getRadioTechnology() {
    return radioTechnology.getValue();
  }

  @Override
  public void setRadioTechnology(RadioTechnology radioTechnology) {
    this.radioTechnology.setValue(radioTechnology);
  }

  @Override
  public boolean isBluetooth() {
    return getRadioTechnology().isBluetooth();
  }

  @Override
  public boolean isWlanRadio() {
    return getRadioTechnology().isWlan();
  }

  @Override
  public void setAccessPointIndex(Optional<Integer> index) {
    // Stored as given, without a null check.
    this.accessPointIndex = index;
  }

  @Override
  public Optional<Integer> getAccessPointIndex() {
    return accessPointIndex;
  }

  @Override
  public Mounting getMounting() {
    return antennaMounting.getValue();
  }

  @Override
  public void setMounting(final Mounting mounting) {
    this.antennaMounting.setValue(mounting);
  }

  @Override
  public final boolean isSourceOfAnyMeasurementIn(Set<APM_TYPE> accessPointMeasurements) {
    // True only if the single freshly created measurement is in the set, so this relies on the
    // measurement's equals and hashCode.
    return accessPointMeasurements().anyMatch(apm -> accessPointMeasurements.contains(apm));
  }

  @Override
  public final boolean containsMatchingMeasurements(Specification<APM_TYPE> spec) {
    return accessPointMeasurements().anyMatch(apm -> spec.matches(apm));
  }

  @Override
  public final Stream<APM_TYPE> accessPointMeasurements() {
    // Calls createAccessPointMeasurement on every invocation, so the measurement is rebuilt each
    // time it is streamed.
    return Stream.of(createAccessPointMeasurement());
  }

  @Override
  public Stream<ADDRESS_TYPE> bssIdValues() {
    return Stream.of(createBssId());
  }

  /**
   * Subclasses supply the address, and bssIdValues calls this each time it is streamed.
   */
  protected abstract ADDRESS_TYPE createBssId();

  @Override
  public boolean isAntennaRotatable() {
    // The tilt here includes the mounting offset. && binds tighter than ||, so any one of three
    // conditions suffices: tilt not 0 or 180, a directional antenna, or a type whose default
    // mounting is WALL. An omnidirectional antenna at tilt 0 with a non-wall default is not
    // rotatable.
    final var antennaTilt = getAntennaTilt();
    return antennaTilt != 0 && antennaTilt != 180
        || getAntennaType().isDirectional()
        || Objects.equal(getAntennaType().getDefaultMounting(), Mounting.WALL);
  }
}
