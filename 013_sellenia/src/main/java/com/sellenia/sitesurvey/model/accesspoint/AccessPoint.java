/*
 * Models an access point as an ordered list of radios, plus a position, a named note, a vendor
 * model, a color, tags and several flags. Most of this state lives in undoable containers that are
 * bound to this entity. The static factories build an instance from simulated or measured radios.
 * The private constructor then makes this AP the owner of each radio, sorts the radios and numbers
 * the simulated ones when needed, and only then creates the note, whose default name is derived
 * from the radios' measurements. Radio list changes made through addRadio, removeRadio and
 * copyRadiosFrom set ownership and call the registered added and removed listeners. Position and
 * note changes are reported to the entity context as named property changes. Copying builds an
 * empty AP and then transfers the note, position, radios, vendor model, color, tags and the
 * antenna linking flag onto it.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.iterator.ReadOnlyIterator;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.TagContainer;
import com.sellenia.sitesurvey.model.accesspoint.grouping.CiscoMerakiBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.MeasurementGroupingFixer;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.position.MutablePositional;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullEventContext;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableList;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.oui.OUIdentifier;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * An access point, positioned on a map and composed of a list of {@link Radio}s.
 */
public class AccessPoint extends ContextAwareBaseEntity<AccessPoint> implements MutablePositional, Iterable<Radio>, Similarable<AccessPoint> {
    /**
     * Localized prefixes are read once, when the class loads; defaultName appends " AP", " AP-" or
     * " BLE-" to them.
     */
    public static final String MEASURED_AP_DEFAULT_NAME_BEGIN = Messages.getString("AccessPoint.Measured"); //$NON-NLS-1$
    public static final String SIMULATED_AP_DEFAULT_NAME_BEGIN = Messages.getString("AccessPoint.Simulated"); //$NON-NLS-1$

    /**
     * These names are passed to the context's propertyChanged or given to the undoable properties,
     * so observers can tell which part of the access point changed.
     */
    public static final String RADIO_PROPERTY = "radio"; //$NON-NLS-1$
    public static final String NOTE_PROPERTY = "note"; //$NON-NLS-1$

    public static final String POSITION_PROPERTY_NAME = "position"; //$NON-NLS-1$
    public static final String MY_AP_PROPERTY_NAME = "myAccessPoint"; //$NON-NLS-1$
    public static final String USER_DEFINED_POSITION_PROPERTY_NAME = "userDefinedPosition"; //$NON-NLS-1$
    public static final String ANTENNAS_LINKED_PROPERTY_NAME = "antennasLinked"; //$NON-NLS-1$

    public static final String AP_VENDOR_MODEL_PROPERTY_NAME = "apVendorModel"; //$NON-NLS-1$

    public static final String AP_COLOR_PROPERTY_NAME = "apColor"; //$NON-NLS-1$

    // AP colors
    public static final String AP_COLOR_YELLOW = "#FFE600"; //$NON-NLS-1$
    public static final String AP_COLOR_ORANGE = "#FF8500"; //$NON-NLS-1$
    public static final String AP_COLOR_RED = "#FF0000"; //$NON-NLS-1$
    public static final String AP_COLOR_PINK = "#FF00FF"; //$NON-NLS-1$
    public static final String AP_COLOR_VIOLET = "#C297FF"; //$NON-NLS-1$
    public static final String AP_COLOR_BLUE = "#0068FF"; //$NON-NLS-1$
    public static final String AP_COLOR_GREY = "#6D6D6D"; //$NON-NLS-1$

    /**
     * Arrays.asList gives a fixed-size list: entries can be replaced but not added or removed, and
     * the order runs from yellow to grey.
     */
    public static final List<String> AP_COLORS = Arrays.asList(
            AP_COLOR_YELLOW, AP_COLOR_ORANGE, AP_COLOR_RED, AP_COLOR_PINK, AP_COLOR_VIOLET, AP_COLOR_BLUE, AP_COLOR_GREY
    );

    /**
     * Maps each color code in AP_COLORS to a localized display name; the static block below fills
     * it, and as a plain HashMap it stays writable.
     */
    public static final Map<String, String> AP_COLORCODES_TO_COLOR_NAMES = new HashMap<>();
    static {
        AP_COLORCODES_TO_COLOR_NAMES.put(AP_COLOR_YELLOW, Messages.getString("Color.Yellow"));
        AP_COLORCODES_TO_COLOR_NAMES.put(AP_COLOR_ORANGE, Messages.getString("Color.Orange"));
        AP_COLORCODES_TO_COLOR_NAMES.put(AP_COLOR_RED, Messages.getString("Color.Red"));
        AP_COLORCODES_TO_COLOR_NAMES.put(AP_COLOR_PINK, Messages.getString("Color.Pink"));
        AP_COLORCODES_TO_COLOR_NAMES.put(AP_COLOR_VIOLET, Messages.getString("Color.Violet"));
        AP_COLORCODES_TO_COLOR_NAMES.put(AP_COLOR_BLUE, Messages.getString("Color.Blue"));
        AP_COLORCODES_TO_COLOR_NAMES.put(AP_COLOR_GREY, Messages.getString("Color.Gray"));
    }

    public static AccessPoint simulatedAccessPoint() {
        return simulatedAccessPoint(1);
    }

    /**
     * The position is set after construction through setPosition, so the context receives a
     * position change for the new AP.
     */
    public static AccessPoint singleRadioSimulatedAccessPoint(Position position) {
        AccessPoint result = simulatedAccessPoint(1);
        result.setPosition(position);
        return result;
    }

    /**
     * With a count of zero the AP has no radios, so the constructor skips sorting and the name
     * becomes the simulated prefix plus " AP"; a negative count makes the ArrayList constructor
     * throw IllegalArgumentException.
     */
    public static AccessPoint simulatedAccessPoint(int wlanRadioCount) {
        List<Radio> radios = new ArrayList<>(wlanRadioCount);
        for (int i = 0; i < wlanRadioCount; i++) {
            radios.add(SimulatedWifiRadioImpl.createWLAN());
        }
        return new AccessPoint(new ID(), radios, Optional.empty());
    }

    public static AccessPoint withRadio(Radio radio) {
        return new AccessPoint(new ID(), Collections.singletonList(radio), Optional.empty());
    }

    public static AccessPoint withMeasuredRadio(MeasuredWifiRadio radio) {
        // The vendor is guessed from the radio's BSSIDs by getVendorName and wrapped by apVendor
        // with an empty model string; if no vendor is found, the vendor model stays empty.
        return new AccessPoint(new ID(), Collections.singletonList(radio), apVendor(getVendorName(radio.bssIdValues().collect(Collectors.toList()))));
    }

    public static AccessPoint withMeasuredRadio(MeasuredBleRadio radio) {
        // BLE radios get no vendor guess, so the vendor model starts empty.
        return new AccessPoint(new ID(), Collections.singletonList(radio), Optional.empty());
    }

    public static AccessPoint withRadios(Iterable<Radio> radios) {
        return new AccessPoint(new ID(), radios, Optional.empty());
    }

    public static AccessPoint withRadios(ID id, Iterable<Radio> radios) {
        return new AccessPoint(id, radios, Optional.empty());
    }

    public static AccessPoint withWifiRadios(ID id, Iterable<WifiRadio> radios) {
        // An Iterable<WifiRadio> is not an Iterable<Radio> under Java generics, so the elements
        // are upcast into a new list before they reach the constructor; withBleRadios does the
        // same.
        List<Radio> radioList = StreamSupport.stream(radios.spliterator(), false)
                .map(r -> (Radio) r)
                .collect(Collectors.toList());

        return new AccessPoint(id, radioList, Optional.empty());
    }

    public static AccessPoint withBleRadios(ID id, Iterable<BleRadio> radios) {
        List<Radio> radioList = StreamSupport.stream(radios.spliterator(), false)
                .map(r -> (Radio) r)
                .collect(Collectors.toList());

        return new AccessPoint(id, radioList, Optional.empty());
    }

    public static AccessPoint withRadios(Iterable<Radio> radios, AccessPointVendorModel apVendorModel) {
        return new AccessPoint(new ID(), radios, Optional.of(apVendorModel));
    }

    /**
     * All measurements go into one measured Wi-Fi radio, so the AP has exactly one radio and gets
     * a vendor guess from that radio's BSSIDs.
     */
    public static AccessPoint withMeasurements(AccessPointMeasurement... measurements) {
        return withMeasuredRadio(
                MeasuredWifiRadio.createWithMeasurements(measurements)
        );
    }

    /**
     * Every radio in this list is expected to have this AP as owner; the constructor and addRadio
     * set that. The list order is the order used by getRadios, get(int) and getBroadcastedName.
     */
    private final UndoableList<AccessPoint, Radio> myRadios = new UndoableList<>(this);
    private final UndoableProperty<AccessPoint, Position> position =
            new UndoableProperty<>(this, NullPosition.INSTANCE, POSITION_PROPERTY_NAME);
    private final UndoableProperty<AccessPoint, Boolean> userDefinedPosition =
            new UndoableProperty<>(this, Boolean.FALSE, USER_DEFINED_POSITION_PROPERTY_NAME);

    /**
     * This property has no property name and starts as null; the constructor replaces it with a
     * note bound to this AP.
     */
    private final UndoableProperty<AccessPoint, AccessPointNote> accessPointNote =
            new UndoableProperty<>(this, null);

    private final UndoableProperty<AccessPoint, Boolean> myAccessPoint = new UndoableProperty<>(this, Boolean.FALSE, MY_AP_PROPERTY_NAME);
    private final UndoableProperty<AccessPoint, Optional<AccessPointVendorModel>> apVendorModel = new UndoableProperty<>(this, Optional.empty(), AP_VENDOR_MODEL_PROPERTY_NAME);
    private final UndoableProperty<AccessPoint, Optional<String>> color = new UndoableProperty<>(this, Optional.empty(), AP_COLOR_PROPERTY_NAME);
    /**
     * Starts as true, so a new AP counts as linked without linkAntennaValues ever running.
     */
    private final UndoableProperty<AccessPoint, Boolean> antennasLinked =
            new UndoableProperty<>(this, true, ANTENNAS_LINKED_PROPERTY_NAME);
    private final TagContainer<AccessPoint> tags= new TagContainer<>(this);

    /**
     * Copy-on-write lists: dispatch iterates over a snapshot, so a listener may add or remove
     * listeners during a callback without a ConcurrentModificationException, and newly added
     * listeners only see later events.
     */
    private final List<Consumer<AbstractRadio>> radioAddedListeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<AbstractRadio>> radioRemovedListeners = new CopyOnWriteArrayList<>();

    /**
     * This context is installed on the current note, so any change inside the note reaches this
     * AP's context as a NOTE_PROPERTY change; setAccessPointNote moves it from the old note to the
     * new one.
     */
    private final EventContext noteEventContext = new EventContext() {

        @Override
        public void partUpdated() {
            AccessPoint.this.getContext().propertyChanged(AccessPoint.this, NOTE_PROPERTY);
        }
    };

    private AccessPoint(ID id, Iterable<Radio> radios, Optional<AccessPointVendorModel> apVendorModel) {
        super(id);

        // Each radio gets this AP as owner as it is added; no added listeners are called here
        // because none can be registered yet.
        for (Radio each : radios) {
            this.myRadios.add(each);
            each.setOwner(this);
        }

        // If every radio is measured, the radios are sorted by band and channel. Otherwise they
        // are sorted, and the simulated radios numbered, only when some simulated radio lacks an
        // AP index. A mixed list in which every simulated radio already has an index keeps the
        // order it was given. Example: two simulated radios without indexes are sorted and then
        // get indexes 0 and 1.
        if (myRadios.size() >= 1) {
            if (hasOnlyMeasuredRadios()) {
                sortRadios();
            }
            else if (simulatedRadioAPIndexesMissing()) {
                sortRadios();
                setAccessPointIndexesForSimulatedRadios();
            }
        }

        // The note is created only after the radios are in place, because defaultName reads the
        // measurements from myRadios.
        this.accessPointNote.setValue(new AccessPointNote(this));
        getAccessPointNote().setName(defaultName());
        this.accessPointNote.getValue().setEventContext(noteEventContext);

        setApVendorModel(apVendorModel);
    }

    /**
     * Sorts the radio list in place with RadioBandChannelComparator; only the constructor calls
     * this.
     */
    private void sortRadios() {
        Collections.sort(myRadios, new RadioBandChannelComparator());
    }

    private void setAccessPointIndexesForSimulatedRadios() {
        // The counter advances only for simulated radios, so measured radios in between use up no
        // index: [simulated, measured, simulated] gives 0 and 1. Indexes already present on other
        // simulated radios are overwritten.
        int simulatedRadioCounter = 0;
        for (Radio radio : myRadios) {
            if (radio instanceof SimulatedRadio) {
                ((SimulatedRadio<?, ?>) radio).setAccessPointIndex(Optional.of(simulatedRadioCounter));
                simulatedRadioCounter++;
            }
        }
    }

    private boolean simulatedRadioAPIndexesMissing() {
        // Returns true at the first simulated radio with no index; measured radios are ignored,
        // and an empty list gives false.
        for (Radio radio : myRadios) {
            if (radio instanceof SimulatedRadio && !((SimulatedRadio<?, ?>) radio).getAccessPointIndex().isPresent()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Listeners are called by addRadio, removeRadio and copyRadiosFrom with the radio cast to
     * AbstractRadio.
     */
    public void addRadioAddedListener(Consumer<AbstractRadio> l) {
        radioAddedListeners.add(l);
    }

    public void removeRadioAddedListener(Consumer<AbstractRadio> l) {
        radioAddedListeners.remove(l);
    }

    public void addRadioRemovedListener(Consumer<AbstractRadio> l) {
        radioRemovedListeners.add(l);
    }

    public void removeRadioRemovedListener(Consumer<AbstractRadio> l) {
        radioRemovedListeners.remove(l);
    }

    /**
     * Returns the access point's default name: the simulated prefix + " AP" when there are no
     * measurements, otherwise the broadcasted name if any, otherwise the measured prefix followed by
     * " AP-" or " BLE-" and the last two octets of the MAC address.
     */
    public String defaultName() {
        // Each count consumes its stream, so the measurement streams are fetched again further
        // down.
        long numWifiAPMs = accessPointMeasurements().count();
        long numBLEDMs = bleDeviceMeasurements().count();
        if (numWifiAPMs == 0 && numBLEDMs == 0) {
            // no measurements: simulated
            return SIMULATED_AP_DEFAULT_NAME_BEGIN + " AP"; //$NON-NLS-1$
        }

        // A broadcast name wins over any MAC-based name. It comes from the first measured radio,
        // in list order, that has one.
        Optional<String> broadcastedAPName = getBroadcastedName();
        if (broadcastedAPName.isPresent()) {
            return broadcastedAPName.get();
        }
        if (numWifiAPMs > 0) {
            // Sorting with ascendingMacsWithinVendorOUIsFirst makes the chosen MAC independent of
            // radio and measurement order. get() cannot fail here because numWifiAPMs is above
            // zero.
            String baseMacEnd = accessPointMeasurements()
                    .sorted(MeasurementGroupingFixer.ascendingMacsWithinVendorOUIsFirst())
                    .findFirst()
                    .get()
                    .getMac()
                    .getLastTwoOctetsAsString();

            return MEASURED_AP_DEFAULT_NAME_BEGIN + " AP-" + baseMacEnd; //$NON-NLS-1$
        }
        else if (numBLEDMs > 0) {
            // BLE takes the first measurement in stream order without sorting, so this name
            // follows the radio and measurement order.
            String baseMacEnd = bleDeviceMeasurements().findFirst().get().getMac().getLastTwoOctetsAsString();
            return MEASURED_AP_DEFAULT_NAME_BEGIN + " BLE-" + baseMacEnd; //$NON-NLS-1$
        }
        return ""; //$NON-NLS-1$
    }

    @SuppressWarnings("unchecked")
    public List<Radio> getRadios() {
        // A read-only view, not a copy: later changes to the radio list show through it, and its
        // mutators throw UnsupportedOperationException.
        return Collections.unmodifiableList(myRadios);
    }

    @SuppressWarnings("unchecked")
    public List<WifiRadio> getWifiRadios() {
        // The list is filtered by isWlanRadio and cast, and collected into a new list, so it is a
        // snapshot that later radio changes do not affect.
        return Collections.unmodifiableList(
                myRadios.stream()
                        .filter(r -> r.isWlanRadio())
                        .map(WifiRadio.class::cast)
                        .collect(Collectors.toList())
        );
    }

    @SuppressWarnings("unchecked")
    public List<BleRadio> getBleRadios() {
        return Collections.unmodifiableList(
                myRadios.stream()
                        .filter(r -> r.isBluetooth())
                        .map(BleRadio.class::cast)
                        .collect(Collectors.toList())
        );
    }

    @SuppressWarnings("unchecked")
    public List<MeasuredRadio<?,?>> getAllMeasuredRadios() {
        // Unlike most getters here, this returns a new, modifiable list in radio order; the cast
        // expects every non-simulated radio to be a MeasuredRadio.
        List<MeasuredRadio<?, ?>> result = new ArrayList<>();
        for (Radio each : myRadios) {
            if (!each.isSimulated()) {
                result.add((MeasuredRadio<?, ?>) each);
            }
        }
        return result;
    }

    public List<MeasuredWifiRadio> getMeasuredWifiRadios() {
        return Collections.unmodifiableList(
                myRadios.stream()
                        .filter(r -> r.isWlanRadio() && !r.isSimulated())
                        .map(MeasuredWifiRadio.class::cast)
                        .collect(Collectors.toList())
        );
    }

    public List<MeasuredBleRadio> getMeasuredBleRadios() {
        return Collections.unmodifiableList(
                myRadios.stream()
                        .filter(r -> r.isBluetooth() && !r.isSimulated())
                        .map(MeasuredBleRadio.class::cast)
                        .collect(Collectors.toList())
        );
    }

    @SuppressWarnings("unchecked")
    public List<SimulatedRadio<?,?>> getSimulatedRadios() {
        List<SimulatedRadio<?, ?>> result = new ArrayList<>();
        for (Radio each : myRadios) {
            if (each.isSimulated()) {
                result.add((SimulatedRadio<?, ?>) each);
            }
        }
        // Sorted by RadioComparator rather than by list order; getMounting and linkAntennaValues
        // read this order.
        result.sort(new RadioComparator());
        return result;
    }

    @SuppressWarnings("unchecked")
    public List<SimulatedWifiRadio> getSimulatedWifiRadios() {
        List<SimulatedWifiRadio> result = new ArrayList<>();
        wifiRadios().forEach(each -> {
            if (each.isSimulated()) {
                result.add((SimulatedWifiRadio) each);
            }
        });
        // Same as getSimulatedRadios, but only for Wi-Fi radios, taken from wifiRadios() and
        // sorted the same way.
        result.sort(new RadioComparator());
        return result;
    }

    @Override
    public void setPosition(Position position) {
        this.position.setValue(position);
        // The context is notified after the value is stored, so observers read the new position.
        getContext().propertyChanged(this, POSITION_PROPERTY_NAME);
    }

    /**
     * Clears the current position and sets the new one without notifying the context.
     */
    public void clearOriginalPositionAndSetNewPosition(Position position) {
        clearPosition();
        this.position.setValue(position);
    }

    @Override
    public Position getPosition() {
        return position.getValue();
    }

    public void clearPosition() {
        // An AP with any simulated radio keeps its position; an AP with only measured radios, or
        // with none, gets NullPosition through setPosition.
        if (hasSimulatedRadios()) {
            return;
        }
        setPosition(NullPosition.INSTANCE);
    }

    public boolean hasSimulatedRadios() {
        for (Radio each : myRadios) {
            if (each.isSimulated()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasOnlyBluetoothRadios() {
        // allMatch is true for an empty list, so an AP without radios counts as Bluetooth-only
        // here, unlike in isOnlyBluetooth.
        return myRadios.stream().allMatch(Radio::isBluetooth);
    }

    public boolean isBluetooth() {
        // True if any radio is Bluetooth, even when Wi-Fi radios are also present.
        return myRadios.stream().anyMatch(Radio::isBluetooth);
    }

    public boolean isOnlyBluetooth() {
        return !myRadios.isEmpty() && myRadios.stream().allMatch(Radio::isBluetooth);
    }

    public boolean hasPosition() {
        return !getPosition().isUnknown();
    }

    public boolean isUserDefinedPosition() {
        return userDefinedPosition.getValue();
    }

    public void setUserDefinedPosition(boolean value) {
        // Only the flag is stored; the position is unchanged and propertyChanged is not called.
        userDefinedPosition.setValue(value);
    }

    public boolean isFrozen() {
        // The AP counts as frozen if at least one radio is frozen; an AP without radios is not
        // frozen.
        for (Radio each : myRadios) {
            if (each.isFrozen()) {
                return true;
            }
        }
        return false;
    }

    public boolean isMyAccessPoint() {
        return myAccessPoint.getValue();
    }

    public void setMyAccessPoint(boolean value) {
        myAccessPoint.setValue(value);
    }

    public boolean isAntennasLinked() {
        return antennasLinked.getValue();
    }

    public void setAntennasLinked(boolean value) {
        // Linking runs only when the flag goes from false to true, and it runs before the flag is
        // stored. Setting true when the flag is already true, or setting false, leaves antenna
        // values unchanged.
        if (value && !antennasLinked.getValue()) {
            linkAntennaValues();
        }
        antennasLinked.setValue(value);
    }

    /**
     * Copies the antenna height, tilt and direction of the primary simulated radio (first by radio
     * technology, then by channel) to all simulated radios.
     */
    private void linkAntennaValues() {
        // Orders by radio technology ordinal, then by channel for WLAN radios. Two non-WLAN radios
        // of the same technology compare as equal, so the stable sort keeps their
        // getSimulatedRadios order.
        Comparator<SimulatedRadio<?, ?>> comparator = (a, b) -> {
            if (!a.getRadioTechnology().equals(b.getRadioTechnology())) {
                return Integer.compare(a.getRadioTechnology().ordinal(), b.getRadioTechnology().ordinal());
            }
            if (a.isWlanRadio()) {
                return ((WifiRadio) a).getChannel().compareTo(((WifiRadio)b).getChannel());
            }
            return 0;
        };
        // If there are no simulated radios, primary is empty and nothing changes.
        Optional<SimulatedRadio<?, ?>> primary = getSimulatedRadios().stream().sorted(comparator).findFirst();
        if (primary.isPresent()) {
            // The loop includes the primary itself, which gets its own values back. Tilt is taken
            // without the mounting offset before it is applied.
            getSimulatedRadios().forEach(r -> {
                r.setAntennaHeight(primary.get().getAntennaHeight());
                r.setAntennaTilt(primary.get().getAntennaTiltWithoutMountingOffset());
                r.setAntennaDirection(primary.get().getAntennaDirection());
            });
        }
    }

    public Stream<AccessPointMeasurement> accessPointMeasurements() {
        // Flattens the measurements of every Wi-Fi radio, simulated ones included; each call
        // builds a new stream.
        return wifiRadios().flatMap(WifiRadio::accessPointMeasurements);
    }

    public Stream<BleDeviceMeasurement> bleDeviceMeasurements() {
        return bleRadios().flatMap(BleRadio::accessPointMeasurements);
    }

    /**
     * Returns the BSSIDs of all Wi-Fi radios, sorted.
     */
    public Stream<MACAddress> bssIdValues() {
        // Sorted by the natural ordering of MACAddress.
        return wifiRadios()
                .flatMap(radio -> radio.bssIdValues())
                .sorted();
    }

    @Override
    public AccessPoint copy() {
        // Gets a fresh AP ID, and its radios get new IDs as well.
        AccessPoint copy = copyWithId(new ID());
        return copy;
    }

    public AccessPoint copyWithId(ID id) {
        return copyWithId(id, false);
    }

    /**
     * Copies this access point, keeping the original radio IDs.
     */
    public AccessPoint copyWithIdUsingOriginalRadioIds(ID id) {
        return copyWithId(id, true);
    }

    private AccessPoint copyWithId(ID id, boolean useOriginalRadioId) {
        // Starting with no radios, the constructor skips sorting and indexing and gives the note
        // the simulated default name, which is overwritten just below.
        AccessPoint copy = new AccessPoint(id, Collections.<Radio>emptyList(), Optional.empty());
        if (getAccessPointNote().containsNotes()) {
            // Notes are copied only when present, but the name is always copied, so the copy keeps
            // a name the user changed.
            copy.getAccessPointNote().setNotes(getAccessPointNote().copyNotes());
        }
        copy.getAccessPointNote().setName(getAccessPointNote().getName());
        // setPosition also notifies the copy's context of the position change.
        copy.setPosition(getPosition());
        if (useOriginalRadioId) {
            // Radio copies are added through addRadio without sorting again, so the copy keeps the
            // source's radio order.
            copy.copyRadiosFromUsingOriginalIds(this.myRadios);
        }
        else {
            copy.copyRadiosFrom(this.myRadios);
        }
        copy.setMyAccessPoint(isMyAccessPoint());
        if (apVendorModel.getValue().isPresent()) {
            // The vendor model is deep-copied through copy(), while the color Optional is passed
            // as is.
            copy.setApVendorModel(Optional.of(apVendorModel.getValue().get().copy()));
        }
        else {
            copy.setApVendorModel(Optional.empty());
        }
        copy.setColor(color.getValue());
        tags.getTags().forEach(tag -> copy.tags.setValue(tag.getKey(), tag.getValue()));
        // Done last. The copy starts with the flag true, so true stays true without linking, and
        // false is simply stored; copying never overwrites antenna values.
        copy.setAntennasLinked(isAntennasLinked());
        return copy;
    }

    public boolean removeRadio(Radio radio) {
        // Listeners fire only when the radio was actually in the list; the radio's owner is left
        // as it was.
        if (myRadios.remove(radio)) {
            radioRemovedListeners.forEach(l -> l.accept((AbstractRadio) radio));
            return true;
        }
        return false;
    }

    public boolean removeRadioById(ID radioId) {
        // Removes the first radio whose ID matches, directly through the iterator; this path does
        // not call the removed listeners.
        Iterator<Radio> radiosIt = myRadios.iterator();
        while (radiosIt.hasNext()) {
            if (radiosIt.next().getId().equals(radioId)) {
                radiosIt.remove();
                return true;
            }
        }
        return false;
    }

    public MeasuredRadio<?, ?> getMeasuredRadio() {
        return (MeasuredRadio<?,?>) getSingleRadio();
    }

    public MeasuredWifiRadio getMeasuredWifiRadio() {
        return (MeasuredWifiRadio) getSingleRadio();
    }

    public SimulatedWifiRadio getSimulatedRadio() {
        return (SimulatedWifiRadio) getSingleRadio();
    }

    public Radio getSingleRadio() {
        // Zero radios also throws. The typed getters above it add a ClassCastException when the
        // single radio has another type.
        if (myRadios.size() != 1) {
            throw new IllegalStateException("expected only one radio in AP");
        }
        return myRadios.get(0);
    }

    /**
     * copies given radio list to {@link #myRadios}.
     */
    public void copyRadiosFrom(List<Radio> radios) {
        copyRadiosFrom(radios, false);
    }

    /**
     * copies given radio list to {@link #myRadios}, preserving IDs from original radios.
     */
    public void copyRadiosFromUsingOriginalIds(List<Radio> radios) {
        copyRadiosFrom(radios, true);
    }

    private void copyRadiosFrom(List<Radio> radios, boolean useOriginalId) {
        // Removed listeners see each old radio before the list is cleared; addRadio then calls the
        // added listeners once for each copy.
        myRadios.forEach(r -> radioRemovedListeners.forEach(l -> l.accept((AbstractRadio) r)));
        myRadios.clear();
        if (useOriginalId) {
            addRadiosFrom(radios.stream()
                    .map(r -> r.copyWithId(r.getId()))
                    .collect(Collectors.toList()));
        }
        else {
            addRadiosFrom(radios.stream()
                    .map(r -> r.copyWithId(new ID()))
                    .collect(Collectors.toList()));
        }
    }

    /**
     * Adds all {@link Radio}s in the given <code>radios</code> list into this
     * {@link AccessPoint}, setting their {@link Radio#setOwner(AccessPoint)
     * owner} to this {@link AccessPoint}.
     */
    public void addRadiosFrom(List<Radio> radios) {
        for (Radio each : radios) {
            addRadio(each);
        }
    }

    public void addRadio(Radio radio) {
        // The owner is set before the radio is added and before listeners run, so listeners see
        // the owning AP. Neither this method nor removeRadio calls the context; updateRadios does
        // that separately.
        radio.setOwner(this);
        myRadios.add(radio);
        radioAddedListeners.forEach(l -> l.accept((AbstractRadio) radio));
    }

    /** Tells the access point's context that its radios changed. */
    public void updateRadios() {
        getContext().propertyChanged(this, RADIO_PROPERTY);
    }

    /**
     * Returns true if any of the radio measurements belongs to network with
     * given <code>essid</code>.
     *
     * @param essid
     * @return <code>true</code> if any of the measurements of measured radios belong to network with given <code>essid</code>
     */
    public boolean hasNetwork(final String essid) {
        return containsMatchingMeasurements(new Specification<AccessPointMeasurement>() {
            @Override
            public boolean matches(AccessPointMeasurement measurement) {
                // The network must be known before its SSID is compared, and the comparison is
                // exact and case-sensitive.
                return measurement.getNetwork().isKnown()
                        && measurement.getNetwork().getSsid().equals(essid);
            }
        });
    }

    /**
     * returns true if any Wi-Fi radio has a measurement matching the given <code>predicate</code>.
     */
    public boolean containsMatchingMeasurements(Specification<AccessPointMeasurement> predicate) {
        // Iterates over a snapshot of all Wi-Fi radios, simulated ones included, and stops at the
        // first match.
        for (WifiRadio radio : getWifiRadios()) {
            if (radio.containsMatchingMeasurements(predicate)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasRadio(Specification<Radio> specification) {
        for (Radio radio : myRadios) {
            if (specification.matches(radio)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return Whether this AP has only measured radios. This is one way to check whether AP
     *         is simulated or not.
     */
    public boolean hasOnlyMeasuredRadios() {
        // Compares counts, so an AP without radios counts as measured-only because zero equals
        // zero.
        return getAllMeasuredRadios().size() == getNumberOfRadios();
    }

    /**
     * Returns name of vendor, or empty if vendor's name cannot be determined, e.g. because
     * AP is simulated.
     */
    public Optional<String> getVendorName() {
        if (hasSimulatedRadios()) {
            return Optional.empty();
        }
        // Only Wi-Fi BSSIDs are used; BLE radios add nothing to the vendor lookup.
        return getVendorName(bssIdValues().collect(Collectors.toList()));
    }

    private static Optional<String> getVendorName(List<MACAddress> apms) {
        // Any universally administered MAC decides the vendor by its OUI, whichever one findAny
        // returns. Example: [locally administered X, universal Y] gives a lookup by Y's OUI.
        Optional<MACAddress> anyMacWithinOui = apms.stream()
                .filter(mac -> !mac.isLocallyAdministered())
                .findAny();
        if (anyMacWithinOui.isPresent()) {
            return OUIdentifier.vendorNameByMacOui(anyMacWithinOui.get());
        }
        // Reached only when no MAC is universally administered; an empty list gives empty.
        if (apms.size() == 0) {
            return Optional.empty();
        }
        // At this point all the MACs are locally administered, and the vendor is Cisco Meraki only
        // if every MAC matches the Meraki grouping predicate.
        if (apms.stream().allMatch(mac -> mac.isLocallyAdministered()) && apms.stream().allMatch(CiscoMerakiBssidBasedGroupingLogic.isCiscoMeraki())) {
            return Optional.of(Vendor.CISCO_MERAKI.getName());
        }
        return Optional.empty();
    }

    private static Optional<AccessPointVendorModel> apVendor(Optional<String> apVendorName) {
        if (apVendorName.isPresent()) {
            // The model name is left as an empty string; only the vendor is known.
            return Optional.of(new AccessPointVendorModel(apVendorName.get(), "")); //$NON-NLS-1$
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        // Produces, for example, "AccessPoint(<id>)<[r1, r2]>", using the runtime class's simple
        // name and each radio's toString.
        return String.format("%s(%s)<%s>", getClass().getSimpleName(), getId(), myRadios); //$NON-NLS-1$
    }

    /**
     * Returns the radio at the given index as a simulated radio.
     */
    public SimulatedRadio<?,?> get(int index) {
        // Throws ClassCastException if the radio at that index is not a SimulatedRadio, and
        // IndexOutOfBoundsException outside 0 to count minus 1.
        return (SimulatedRadio<?,?>) myRadios.get(index);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Iterator<Radio> iterator() {
        // The wrapper lets callers iterate over the radios without removing any through the
        // iterator.
        return new ReadOnlyIterator<>(myRadios.iterator());
    }

    public Stream<Radio> radios() {
        // Each call returns a new stream over the live list, not a copy of the list.
        return myRadios.stream();
    }

    public Stream<MeasuredRadio<?,?>> measuredRadios() {
        // Non-simulated radios are cast to MeasuredRadio, as in getAllMeasuredRadios, but the
        // result is a lazy stream.
        return myRadios.stream()
                .filter(r -> !r.isSimulated())
                .map(MeasuredRadio.class::cast);
    }

    public Stream<WifiRadio> wifiRadios() {
        return myRadios.stream().filter(r -> r.isWlanRadio()).map(r -> (WifiRadio) r);
    }

    public Stream<BleRadio> bleRadios() {
        return myRadios.stream().filter(r -> r.isBluetooth()).map(r -> (BleRadio) r);
    }

    public int getNumberOfRadios() {
        return myRadios.size();
    }

    public boolean isEmpty() {
        return myRadios.isEmpty();
    }

    public AccessPointNote getAccessPointNote() {
        return accessPointNote.getValue();
    }

    public void setAccessPointNote(AccessPointNote accessPointNote) {
        // Detaches the old note so that its later edits no longer report on this AP. Passing null
        // clears the note and attaches nothing.
        if (this.accessPointNote.getValue() != null) {
            this.accessPointNote.getValue().setEventContext(NullEventContext.INSTANCE);
        }
        this.accessPointNote.setValue(accessPointNote);
        if (accessPointNote != null) {
            accessPointNote.setEventContext(noteEventContext);
        }
    }

    /**
     * removes this {@link Radio} from owning {@link AccessPoint}.
     *
     * If there is only one radio in AP, the whole AP is removed from given
     * <code>repo</code>.
     */
    public static void removeRadio(Radio radio, AccessPointRepository repo) {
        // If the radio is the owner's last one, the whole AP leaves the repository first; the
        // radio is then still removed from the AP, which calls the removed listeners.
        AccessPoint owner = radio.getOwner();
        if (owner.getNumberOfRadios() == 1) {
            repo.remove(owner);
        }
        owner.removeRadio(radio);
    }

    /**
     * Disables simulated radios whose Tx power is zero or below.
     * Stops at the first NaN or infinite Tx power value.
     */
    public static void disableTxPower0Radios(List<Radio> radios) {
        for (Radio radio : radios) {
            if (radio instanceof SimulatedRadio) {
                // Measured radios are skipped; a transmit power of exactly zero also disables the
                // radio.
                SimulatedRadio<?,?> simulatedRadio = (SimulatedRadio<?,?>) radio;
                Power power = simulatedRadio.getTransmitPower();
                if (Double.isNaN(power.getValue()) || Double.isInfinite(power.getValue())) {
                    return;
                }
                if (simulatedRadio.getTransmitPower().getValue() <= 0) {
                    simulatedRadio.setRadioEnabled(false);
                }
            }
        }
    }

    public Optional<String> getBroadcastedName() {
        // Radios are checked in list order, and the first broadcast name found is returned.
        for (MeasuredRadio<?, ?> radio : getAllMeasuredRadios()) {
            Optional<String> broadcastedRadioName = radio.getBroadcastedName();
            if (broadcastedRadioName.isPresent()) {
                return broadcastedRadioName;
            }
        }
        return Optional.empty();
    }

    public void setApVendorModel(Optional<AccessPointVendorModel> apVendorModel) {
        this.apVendorModel.setValue(apVendorModel);
    }

    public void setApVendor(String vendor) {
        // Replaces the whole vendor model with an empty model string, so any model name set
        // earlier is lost.
        apVendorModel.setValue(Optional.of(new AccessPointVendorModel(vendor, ""))); //$NON-NLS-1$
    }

    public Optional<AccessPointVendorModel> getApVendorModel() {
        return apVendorModel.getValue();
    }

    public void setColor(Optional<String> color) {
        this.color.setValue(color);
    }

    public Optional<String> getColor() {
        return color.getValue();
    }

    /**
     * @return Mounting type if AP is simulated.
     */
    public Optional<AntennaType.Mounting> getMounting() {
        if (hasSimulatedRadios()) {
            // Only the first simulated radio after the RadioComparator sort is consulted.
            return Optional.of(getSimulatedRadios().get(0).getMounting());
        }
        return Optional.empty();
    }

    public boolean isLinkable() {
        // An unlinked AP is always linkable. A linked AP is linkable only if some simulated radio
        // has a known antenna type that is not an internal antenna; no simulated radios, or only
        // null or unknown types, gives false.
        if (!isAntennasLinked()) {
            return true;
        }
        return getSimulatedRadios().stream().anyMatch(r ->  {
            AntennaType antennaType = r.getAntennaType();
            if (antennaType != null && antennaType.isKnown()) {
                if (antennaType.getApCoupling() == AntennaType.ApCouplingType.INTERNAL_ANTENNA) {
                    return false;
                }
                return true;
            }
            return false;
        });
    }

    public Set<String> getTagKeys() {
        return tags.getKeySet();
    }

    public void setTag(TagKey key, String value) {
        // Delegates to the TagContainer, which is bound to this AP.
        tags.setValue(key, value);
    }

    public void removeTag(String key) {
        tags.removeKey(key);
    }

    public String getTagKeyValueString(String key) {
        return tags.getKeyValueString(key);
    }

    public List<String> getTagKeyValueStrings() {
        return tags.getKeyValueStrings();
    }

    public List<EntityTag<AccessPoint>> getTags() {
        return tags.getTags();
    }

    @Override
    public boolean isSimilar(AccessPoint other) {
        // Requires equal radio counts, equal map points and similar maps; radio contents, names
        // and IDs are not compared.
        if ((getNumberOfRadios() == other.getNumberOfRadios()) &&
             getPosition().getPoint().equals(other.getPosition().getPoint()) &&
            (getPosition().getMap().isSimilar(other.getPosition().getMap()))) {
                return true;
        }

        return false;
    }

    public void clearTags() {
        // Removes every tag held by the TagContainer; the other properties are unchanged.
        tags.clearTags();
    }
}
