/*
 * Models one access point as an undoable entity that groups radios, measured or simulated, and
 * carries a name, description and map position. Static factories build the radio list. The private
 * constructor then takes over each radio by setting this access point as its owner and wiring
 * radioEventContext, so a radio's part update shows up as a property change of this access point.
 * Queries such as measurements, BSSIDs, networks and vendor are gathered over the radios in list
 * order. copy and copyRadiosFrom give the new access point radios produced by Radio.copy rather
 * than the same radio objects.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.position.MutablePositional;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableList;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.CiscoAccessPointInfo;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.OUIdentifier;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.WlanBand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CompositeAccessPoint extends ContextAwareBaseEntity<CompositeAccessPoint> implements MutablePositional {
    
    
    /**
     * Builds an access point with one simulated radio and no position set, so its position stays
     * NullPosition.INSTANCE.
     */
    public static CompositeAccessPoint simulatedAccessPoint() {
        return simulatedAccessPoint(1);
    }
    
    public static CompositeAccessPoint singleRadioSimulatedAccessPoint(Position position) {
        CompositeAccessPoint result = simulatedAccessPoint(1);
        result.setPosition(position);
        return result;
    }
    
    /**
     * Adds one DefaultSimulatedRadio per count. Zero gives an access point with no radios, and a
     * negative count makes the ArrayList capacity constructor throw IllegalArgumentException.
     */
    public static CompositeAccessPoint simulatedAccessPoint(int radioCount) {
        List<Radio> radios = new ArrayList<>(radioCount);
        for (int i = 0; i < radioCount; i++) {
            radios.add(new DefaultSimulatedRadio());
        }
        return new CompositeAccessPoint(radios);
    }
    
    /**
     * All given measurements go into a single DefaultRadio, so the result always holds exactly one
     * radio.
     */
    public static CompositeAccessPoint withMeasurements(AccessPointMeasurement... measurements) {
        DefaultRadio radio = DefaultRadio.createWithMeasurements(measurements);
        return withRadio(radio);
    }

    public static CompositeAccessPoint withMeasurements(List<AccessPointMeasurement> measurements) {
        return withMeasurements(measurements.toArray(new AccessPointMeasurement[0]));
    }
    
    @Deprecated
    public static CompositeAccessPoint withRadio(Radio radio) {
        return new CompositeAccessPoint(Collections.singletonList(radio));
    }

    @Deprecated
    public static CompositeAccessPoint withRadios(List<Radio> radios) {
        return new CompositeAccessPoint(radios);
    }

    /**
     * Radios are added before defaultName runs because the name is derived from their
     * measurements. The field initializers for myRadios and radioEventContext have already run at
     * this point, so both are usable here.
     */
    private CompositeAccessPoint(List<Radio> points) {
        myRadios.addAll(points);
        String name = defaultName();
        for (Radio each : points) {
            each.setOwner(this);
            each.setEventContext(radioEventContext);
        }
        this.setName(name);
    }
    
    /**
     * Prefers the first Cisco vendor info found in any radio's measurements. Otherwise it uses the
     * vendor looked up from the first measurement's MAC, or an empty string when that vendor is
     * UNKNOWN or there are no measurements. Example: if no measurement has Cisco info and the
     * first MAC maps to a known vendor, the name is that vendor's name.
     */
    private String defaultName() {
        List<AccessPointMeasurement> measurements = new ArrayList<>();
        for (Radio each : myRadios) {
            measurements.addAll(each.listAccessPointMeasurements());
        }
        if (measurements.isEmpty()) {
            return "";
        }
        String name = tryToCreateNameBasedOnVendorSpecificInfo(measurements);
        if (name != null) {
            return name;
        }
        Vendor vendor = OUIdentifier.vendorOuiByMac(measurements.get(0).getMac());
        if(!Vendor.UNKNOWN.equals(vendor)) {
            name = vendor.getName();
        } else {
            name = "";
        }
        return name;
    }
    
    /**
     * Returns null rather than an empty string when no measurement carries CiscoAccessPointInfo,
     * which tells defaultName to fall back to the MAC vendor.
     */
    private String tryToCreateNameBasedOnVendorSpecificInfo(List<AccessPointMeasurement> measurements) {
        for(AccessPointMeasurement apm : measurements) {
            if(apm.getVendorSpecificAccessPointInfo() instanceof CiscoAccessPointInfo) {
                CiscoAccessPointInfo apmInfo = (CiscoAccessPointInfo) apm.getVendorSpecificAccessPointInfo();
                return "Cisco: " + apmInfo.getInfo();
            }
        }
        return null;
    }
    
    /**
     * Shared by every owned radio; a radio's partUpdated is reported to this access point's
     * context as a property change of the whole access point.
     */
    private EventContext radioEventContext = new EventContext() {
        @Override
        public void partUpdated() {
            CompositeAccessPoint.this.getContext().propertyChanged(CompositeAccessPoint.this);
        }
    };
    
    private final UndoableList<CompositeAccessPoint, Radio> myRadios = new UndoableList<>(this);
    /**
     * Returns a fresh ArrayList, so callers may change it, or remove radios while looping over it,
     * without altering myRadios.
     */
    public List<Radio> getRadios() {
        return new ArrayList<>(myRadios);
    }

    private final UndoableProperty<CompositeAccessPoint, String> name = new UndoableProperty<>(this, "");
    private final UndoableProperty<CompositeAccessPoint, String> description = new UndoableProperty<>(this, "");
    private final UndoableProperty<CompositeAccessPoint, Position> position = new UndoableProperty<>(this, NullPosition.INSTANCE);
 
    /**
     * Besides storing the value undoably, this setter notifies the context explicitly, which
     * setName and setDescription do not do here.
     */
    @Override
    public void setPosition(Position position){        
        this.position.setValue(position);
        getContext().propertyChanged(this);
    }
    
    @Override
    public Position getPosition(){
        return position.getValue();
    }
    
    /**
     * Leaves the position unchanged if any radio is simulated, so simulated access points keep
     * their placement.
     */
    public void clearPosition(){
        if(hasSimulatedRadios()) return;
        setPosition(NullPosition.INSTANCE);
    }

    private boolean hasSimulatedRadios() {
        for (Radio each : myRadios) {
            if(each.isSimulated()) return true;
        }
        return false;
    }
    
    public boolean hasPosition(){
        return !getPosition().isUnknown();
    }
    
    /**
     * Compares the exact runtime class, so an instance of any Position subclass counts as not user
     * defined.
     */
    public boolean hasUserDefinedPosition(){
        return Position.class.equals(getPosition().getClass());
    }
    
    public String getName(){
        return name.getValue();
    }
    public void setName(String name){
        this.name.setValue(name);
    }
    
    public String getDescription(){
        return description.getValue();
    }
    
    public void setDescription(String description){
        this.description.setValue(description);
    }
    
    /**
     * True as soon as any one radio is frozen; an access point with no radios is never frozen.
     */
    public boolean isFrozen(){
        for (Radio ap : myRadios) {
            if(ap.isFrozen()){
                return true;
            }
        }
        return false;
    }
    
    public boolean isRadio(){
        return false;
    }
    
    /**
     * Concatenates measurements radio by radio in list order, keeping duplicates across radios.
     */
    public List<AccessPointMeasurement> listAccessPointMeasurements() {
        List<AccessPointMeasurement> measurements = new ArrayList<>();
        for (Radio ap : myRadios) {
            measurements.addAll(ap.listAccessPointMeasurements());
        }        
        return measurements;
    }

    public List<MACAddress> listBssIdValues() {
        List<MACAddress> bssids = new ArrayList<>();
        for (Radio ap : myRadios) {
            bssids.addAll(ap.listBssIdValues());
        }        
        return bssids;
    }
    
    /**
     * Starts from an empty radio list, so default naming gives an empty string. Name, description
     * and position are then overwritten before the radios are copied.
     */
    public CompositeAccessPoint copy() {
        
        CompositeAccessPoint copy = new CompositeAccessPoint(Collections.<Radio>emptyList());
        copy.setName(getName());
        copy.setDescription(getDescription());
        copy.setPosition(getPosition());
        copy.copyRadiosFrom(myRadios);
        return copy;
    }

    /**
     * Creates one simulated radio per radio type, with its antenna and band. The spatial stream
     * count is set only for band N and left at the radio's default for other bands.
     */
    public static CompositeAccessPoint withAccessPointType(AccessPointType type) {        
        List<Radio> radios = new ArrayList<>();
        for (RadioType radioType : type.getRadioTypes()) {
            DefaultSimulatedRadio radio = new DefaultSimulatedRadio();
            radio.setAntenna(radioType.getAntennaType());
            radio.setWlanBand(radioType.getBand());
            if(WlanBand.N.equals(radioType.getBand())) {
                radio.setSpatialStreamCount(radioType.getSpatialStreamCount());
            }
            radios.add(radio);
        }
        return new CompositeAccessPoint(radios);
    }

    public boolean removeRadio(Radio accessPoint) {
        return myRadios.remove(accessPoint);
    }

    public DefaultRadio getMeasuredRadio() {
        return (DefaultRadio) getSingleRadio();
    }

    public SimulatedRadio getSimulatedRadio() {
        return (SimulatedRadio) getSingleRadio();
    }

    
    /**
     * Throws IllegalStateException for zero radios as well as for two or more. getMeasuredRadio
     * and getSimulatedRadio also throw ClassCastException when the single radio is not of the type
     * they cast to.
     */
    public Radio getSingleRadio() {
        if(myRadios.size() != 1) throw new IllegalStateException("expected only one radio in AP");
        return myRadios.get(0);
    } 
    
    /**
     * Clears the current radios first, then adds copies of the given ones. Each copy is re-owned
     * and wired to radioEventContext, so its updates propagate as in the constructor.
     */
    public void copyRadiosFrom(List<Radio> radios) {
        myRadios.clear();
        for (Radio each : radios) {
            Radio radioCopy = each.copy();
            radioCopy.setOwner(this);
            radioCopy.setEventContext(radioEventContext);
            myRadios.add(radioCopy);
        }
    }

    /**
     * Gathers distinct networks through a set and returns them sorted. When the only distinct
     * network equals new Network(""), the result is empty, as it also is with no measurements.
     */
    public List<Network> listNetworks() {
        Set<Network> networks = new HashSet<>();
        for (AccessPointMeasurement each : listAccessPointMeasurements()) {
            networks.add(each.getNetwork());
        }
        if(networks.equals(Collections.singleton(new Network("")))) {
            return Collections.emptyList(); 
        }
        List<Network> results = new ArrayList<Network>(networks);
        Collections.sort(results);
        return results;
    }

    /**
     * True when at least one radio satisfies the specification; false when there are no radios.
     */
    public boolean hasRadio(Specification<Radio> specification) {
        for (Radio radio : myRadios) {
            if(specification.matches(radio)) return true;
        }
        return false;
    }

    /**
     * Returns the vendor shared by every measurement's MAC, or UNKNOWN when there are no
     * measurements or any vendor differs from the first. Example: vendors A, A, B stop at the
     * third measurement and return UNKNOWN.
     */
    public Vendor getVendor() {
        Vendor result = Vendor.UNKNOWN;
        Iterator<AccessPointMeasurement> iter = listAccessPointMeasurements().iterator();
        if(iter.hasNext()){
            result = OUIdentifier.vendorOuiByMac(iter.next().getMac());
        }
        while (iter.hasNext()) {
            Vendor vendor = OUIdentifier.vendorOuiByMac(iter.next().getMac());
            if(!vendor.equals(result)) return Vendor.UNKNOWN;
            result = vendor;
        }
        return result;
    }

}
