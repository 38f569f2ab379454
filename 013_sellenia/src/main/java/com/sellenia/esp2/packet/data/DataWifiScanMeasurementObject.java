/*
 * Holds one record of type 128 and subtype 32 as eleven optional fields, each of which starts
 * empty and is filled or cleared through its own set and unset methods. The static DATAS map ties
 * each numeric key to a field type and name, and getDatas hands that same shared map to code
 * working through EspObject. getType and getSubtype give the pair that separates this class from
 * the four other classes here that also return type 128. toString lists the fields in ascending
 * key order.
 */
package com.sellenia.esp2.packet.data;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspObject;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class DataWifiScanMeasurementObject implements EspObject {
    
    /**
     * Keys are the numbers noted on each field below and need not be contiguous. Each EspFieldType constant
     * pairs with its field's Java type: INT8 with Byte, INT64 with Long, INT8_ARR with byte[].
     * When adding a key, change the map, field and accessors together. The map is read-only, so
     * put throws UnsupportedOperationException.
     */
    public static final Map<Integer, EspPacketField> DATAS = Collections.unmodifiableMap(new HashMap<Integer, EspPacketField>() {{put(1, new EspPacketField(EspFieldType.INT32,"sweepId", false));
// The anonymous HashMap subclass is filled in its instance initializer before
// Collections.unmodifiableMap wraps it, and since HashMap promises no iteration order, code that
// walks DATAS must sort the keys itself if it depends on their order.
put(6, new EspPacketField(EspFieldType.INT32,"timeRel", true));
put(16, new EspPacketField(EspFieldType.INT64,"frequency", true));
put(17, new EspPacketField(EspFieldType.INT8,"rssi", true));
put(18, new EspPacketField(EspFieldType.STRING,"ssid", false));
put(19, new EspPacketField(EspFieldType.INT8_ARR,"bssid", false));
put(20, new EspPacketField(EspFieldType.INT8,"network", false));
put(21, new EspPacketField(EspFieldType.INT8,"auth", false));
put(22, new EspPacketField(EspFieldType.INT8,"phy", false));
put(23, new EspPacketField(EspFieldType.INT8,"packetType", false));
put(128, new EspPacketField(EspFieldType.INT8_ARR,"informationElements", false));}});

    // 1 = sweepId
    private Optional<Integer> sweepId = Optional.empty();

    // 6 = timeRel
    private Optional<Integer> timeRel = Optional.empty();

    // 16 = frequency
    private Optional<Long> frequency = Optional.empty();

    // 17 = rssi
    private Optional<Byte> rssi = Optional.empty();

    // 18 = ssid
    private Optional<String> ssid = Optional.empty();

    // 19 = bssid
    private Optional<byte[]> bssid = Optional.empty();

    // 20 = network
    private Optional<Byte> network = Optional.empty();

    // 21 = auth
    private Optional<Byte> auth = Optional.empty();

    // 22 = phy
    private Optional<Byte> phy = Optional.empty();

    // 23 = packetType
    private Optional<Byte> packetType = Optional.empty();

    // 128 = informationElements
    private Optional<byte[]> informationElements = Optional.empty();

    /**
     * Stays empty until setSweepId runs and again after unsetSweepId, so callers check presence
     * instead of assuming a decoded packet carried key 1.
     */
    public Optional<Integer> getSweepId() {
        return sweepId;
    }

    /**
     * The int is boxed into an Integer, and a second call replaces the first value.
     */
    public void setSweepId(int sweepId) {
        this.sweepId = Optional.of(sweepId);
    }

    public void unsetSweepId() {
        this.sweepId = Optional.empty();
    
    }

    public Optional<Integer> getTimeRel() {
        return timeRel;
    }

    public void setTimeRel(int timeRel) {
        this.timeRel = Optional.of(timeRel);
    }

    public void unsetTimeRel() {
        this.timeRel = Optional.empty();
    
    }

    public Optional<Long> getFrequency() {
        return frequency;
    }

    public void setFrequency(long frequency) {
        this.frequency = Optional.of(frequency);
    }

    public void unsetFrequency() {
        this.frequency = Optional.empty();
    
    }

    public Optional<Byte> getRssi() {
        return rssi;
    }

    /**
     * The byte is signed, so stored values range from -128 to 127.
     */
    public void setRssi(byte rssi) {
        this.rssi = Optional.of(rssi);
    }

    public void unsetRssi() {
        this.rssi = Optional.empty();
    
    }

    public Optional<String> getSsid() {
        return ssid;
    }

    /**
     * Optional.of throws NullPointerException on null, so an absent SSID is expressed with
     * unsetSsid, not setSsid(null).
     */
    public void setSsid(String ssid) {
        this.ssid = Optional.of(ssid);
    }

    public void unsetSsid() {
        this.ssid = Optional.empty();
    
    }

    public Optional<byte[]> getBssid() {
        return bssid;
    }

    /**
     * The caller's array is stored by reference, not copied, so later writes to it show through
     * getBssid and toString.
     */
    public void setBssid(byte[] bssid) {
        this.bssid = Optional.of(bssid);
    }

    public void unsetBssid() {
        this.bssid = Optional.empty();
    
    }

    public Optional<Byte> getNetwork() {
        return network;
    }

    public void setNetwork(byte network) {
        this.network = Optional.of(network);
    }

    public void unsetNetwork() {
        this.network = Optional.empty();
    
    }

    public Optional<Byte> getAuth() {
        return auth;
    }

    public void setAuth(byte auth) {
        this.auth = Optional.of(auth);
    }

    public void unsetAuth() {
        this.auth = Optional.empty();
    
    }

    public Optional<Byte> getPhy() {
        return phy;
    }

    public void setPhy(byte phy) {
        this.phy = Optional.of(phy);
    }

    public void unsetPhy() {
        this.phy = Optional.empty();
    
    }

    public Optional<Byte> getPacketType() {
        return packetType;
    }

    public void setPacketType(byte packetType) {
        this.packetType = Optional.of(packetType);
    }

    public void unsetPacketType() {
        this.packetType = Optional.empty();
    
    }

    /**
     * Like getBssid, this hands out the internal array itself, so writing into it changes this
     * record.
     */
    public Optional<byte[]> getInformationElements() {
        return informationElements;
    }

    public void setInformationElements(byte[] informationElements) {
        this.informationElements = Optional.of(informationElements);
    }

    public void unsetInformationElements() {
        this.informationElements = Optional.empty();
    
    }

    @Override
    public String toString() {
        // The two byte arrays go through EspFieldText.hex and every other field through
        // EspFieldText.value, so a new field needs the helper that matches its Java type.
        return "DataWifiScanMeasurementObject [" +
        "sweepId=" +EspFieldText.value(sweepId)+", "+"timeRel=" +EspFieldText.value(timeRel)+", "+"frequency=" +EspFieldText.value(frequency)+", "+"rssi=" +EspFieldText.value(rssi)+", "+"ssid=" +EspFieldText.value(ssid)+", "+"bssid=" +EspFieldText.hex(bssid)+", "+"network=" +EspFieldText.value(network)+", "+"auth=" +EspFieldText.value(auth)+", "+"phy=" +EspFieldText.value(phy)+", "+"packetType=" +EspFieldText.value(packetType)+", "+"informationElements=" +EspFieldText.hex(informationElements)+
        "]";
    }

	@Override
	public int getType() {
		return 128;
	}

	@Override
	public int getSubtype() {
		// Differs from the subtypes 0, 16, 65 and 80 of the other record classes here, which is
		// what separates them under the shared type 128.
		return 32;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		// Returns the shared static map, so every instance reports the same keys whether or not
		// its fields are set.
		return DATAS;
	}
}
