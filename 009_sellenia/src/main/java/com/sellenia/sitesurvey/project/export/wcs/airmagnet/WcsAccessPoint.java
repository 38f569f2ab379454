/*
 * Groups one access point's identity, MAC address, position, floor and radios.
 * AirMagnetParser.parseCsv creates one instance per AP id and then appends radios from later rows
 * of the same AP through addRadio. The radio list is copied in the constructor and exposed
 * read-only, so addRadio is the only way to grow it. equals and hashCode cover every field
 * including the radios, so adding a radio changes both.
 */
package com.sellenia.sitesurvey.project.export.wcs.airmagnet;

import com.sellenia.wifi.MACAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WcsAccessPoint {

    private final String id;
    private final String name;
    private final MACAddress macAddress;
    private final WcsPosition position;
    private final WcsFloor floor;
    private final List<WcsRadio> radios;

    public WcsAccessPoint(String id, String name, MACAddress macAddress, WcsPosition position, List<WcsRadio> radios, WcsFloor floor) {
        this.id = id;
        this.name = name;
        this.macAddress = macAddress;
        this.position = position;
        // The copy lets addRadio work even when the caller passes a fixed-size list from
        // Arrays.asList, as parseCsv does.
        this.radios = new ArrayList<>(radios);
        this.floor = floor;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public MACAddress getMacAddress() {
        return this.macAddress;
    }

    public WcsPosition getPosition() {
        return this.position;
    }

    public List<WcsRadio> getRadios() {
        return Collections.unmodifiableList(this.radios);
    }

    public WcsFloor getFloor() {
        return this.floor;
    }

    public void addRadio(WcsRadio radio) {
        this.radios.add(radio);
    }

    @Override
    public int hashCode() {
        // Every field is dereferenced, so all must be non-null or a NullPointerException follows;
        // because radios take part, the hash changes after addRadio.
        return this.id.hashCode() ^ this.name.hashCode() ^ this.macAddress.hashCode() ^ this.position.hashCode() ^ this.floor.hashCode() ^ this.radios.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        WcsAccessPoint other = (WcsAccessPoint) obj;
        return other.id.equals(this.id) && other.name.equals(this.name) && other.macAddress.equals(this.macAddress) && other.position.equals(this.position) && other.radios.equals(this.radios) && other.floor.equals(this.floor);
    }
}
