package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Control object of type 0x01, subtype 0x01. Each field sits in an Optional, so "not set" is kept
 * apart from zero or an empty string. Each set method wraps its value with Optional.of, so passing
 * a null String throws NullPointerException instead of clearing the field; the unset method is the
 * way to clear it.
 */
public class CtrlInfoInfoRespObject extends AbstractCtrlEspObject  {
    /**
     * All data fields as a map of [Field id, field metadata]
     */
    public static final Map<Integer, EspPacketField> DATA_FIELDS;
    
    static {
        // The map is filled locally and published only after wrapping, so the table handed out
        // through getDatas cannot be changed by callers. HashMap keeps no insertion order, so the
        // order of the put calls means nothing.
        final HashMap<Integer, EspPacketField> map = new HashMap<>();
        // Id 0 is the header entry from AbstractCtrlEspObject. Every control object in this
        // package that extends that class adds it.
        map.put(0, ID);
        // The boolean argument is true exactly for the fields whose @property tag says mandatory;
        // change both together. Ids must be unique within the map, because a second put with the
        // same key silently replaces the first entry.
        map.put(1, new EspPacketField(EspFieldType.INT32, "requestId", true));
        // Ids 1, 240 and 241 hold the same fields in CtrlInfoSpecAnInfoRespObject, so the request
        // id and error fields have one numbering across both responses.
        map.put(240, new EspPacketField(EspFieldType.INT32, "errorCode", false));
        map.put(241, new EspPacketField(EspFieldType.STRING, "error", false));
        // Device description fields use ids 16 to 23 and counts use 32 to 35. The same ids name
        // different fields in CtrlInfoSpecAnInfoRespObject, so an id only has meaning within one
        // class's DATA_FIELDS.
        map.put(16, new EspPacketField(EspFieldType.STRING, "vendor", true));
        map.put(17, new EspPacketField(EspFieldType.STRING, "model", true));
        map.put(18, new EspPacketField(EspFieldType.STRING, "firmware", true));
        map.put(19, new EspPacketField(EspFieldType.STRING, "serial", true));
        map.put(20, new EspPacketField(EspFieldType.STRING, "hardwareRev", false));
        // Ports are INT32 and held as int. The setters accept any int, including values outside
        // the port range.
        map.put(21, new EspPacketField(EspFieldType.INT32, "dataChPort", true));
        map.put(22, new EspPacketField(EspFieldType.INT32, "debugChPort", false));
        map.put(23, new EspPacketField(EspFieldType.INT32, "stateChPort", true));
        map.put(32, new EspPacketField(EspFieldType.INT32, "wifiNicCount", true));
        map.put(33, new EspPacketField(EspFieldType.INT32, "specAnCount", true));
        map.put(34, new EspPacketField(EspFieldType.INT32, "storageAvailable", false));
        map.put(35, new EspPacketField(EspFieldType.INT32, "btAdapterCount", false));
        
        DATA_FIELDS = Collections.unmodifiableMap(map);
    }
    
    /**
     * @property 1:requestId:mandatory
     * Request ID read from the request.
     */
    private Optional<Integer> requestId = Optional.empty();
	/**
     * Request ID read from the request.
     */
    public Optional<Integer> getRequestId() { return this.requestId; }
    /**
     * Request ID read from the request.
     */
    public void setRequestId(int requestId) { this.requestId = Optional.of(requestId); }
    /**
     * Request ID read from the request.
     */
    public void unsetRequestId() { this.requestId = Optional.<Integer>empty(); }
	/**
     * @property 240:errorCode:optional
     * Error code
     */
    private Optional<Integer> errorCode = Optional.empty();
	/**
     * Error code
     */
    public Optional<Integer> getErrorCode() { return this.errorCode; }
    /**
     * Error code
     */
    public void setErrorCode(int errorCode) { this.errorCode = Optional.of(errorCode); }
    /**
     * Error code
     */
    public void unsetErrorCode() { this.errorCode = Optional.<Integer>empty(); }
	/**
     * @property 241:error:optional
     * Error string
     */
    private Optional<String> error = Optional.empty();
	/**
     * Error string
     */
    public Optional<String> getError() { return this.error; }
    /**
     * Error string
     */
    public void setError(String error) { this.error = Optional.of(error); }
    /**
     * Error string
     */
    public void unsetError() { this.error = Optional.<String>empty(); }
	/**
     * @property 16:vendor:mandatory
     * Vendor
     */
    private Optional<String> vendor = Optional.empty();
	/**
     * Vendor
     */
    public Optional<String> getVendor() { return this.vendor; }
    /**
     * Vendor
     */
    public void setVendor(String vendor) { this.vendor = Optional.of(vendor); }
    /**
     * Vendor
     */
    public void unsetVendor() { this.vendor = Optional.<String>empty(); }
	/**
     * @property 17:model:mandatory
     * Model
     */
    private Optional<String> model = Optional.empty();
	/**
     * Model
     */
    public Optional<String> getModel() { return this.model; }
    /**
     * Model
     */
    public void setModel(String model) { this.model = Optional.of(model); }
    /**
     * Model
     */
    public void unsetModel() { this.model = Optional.<String>empty(); }
	/**
     * @property 18:firmware:mandatory
     * Firmware
     */
    private Optional<String> firmware = Optional.empty();
	/**
     * Firmware
     */
    public Optional<String> getFirmware() { return this.firmware; }
    /**
     * Firmware
     */
    public void setFirmware(String firmware) { this.firmware = Optional.of(firmware); }
    /**
     * Firmware
     */
    public void unsetFirmware() { this.firmware = Optional.<String>empty(); }
	/**
     * @property 19:serial:mandatory
     * Serial
     */
    private Optional<String> serial = Optional.empty();
	/**
     * Serial
     */
    public Optional<String> getSerial() { return this.serial; }
    /**
     * Serial
     */
    public void setSerial(String serial) { this.serial = Optional.of(serial); }
    /**
     * Serial
     */
    public void unsetSerial() { this.serial = Optional.<String>empty(); }
	/**
     * @property 20:hardwareRev:optional
     * Hardware revision
     */
    private Optional<String> hardwareRev = Optional.empty();
	/**
     * Hardware revision
     */
    public Optional<String> getHardwareRev() { return this.hardwareRev; }
    /**
     * Hardware revision
     */
    public void setHardwareRev(String hardwareRev) { this.hardwareRev = Optional.of(hardwareRev); }
    /**
     * Hardware revision
     */
    public void unsetHardwareRev() { this.hardwareRev = Optional.<String>empty(); }
	/**
     * @property 21:dataChPort:mandatory
     * Port for esp packet data channel
     */
    private Optional<Integer> dataChPort = Optional.empty();
	/**
     * Port for esp packet data channel
     */
    public Optional<Integer> getDataChPort() { return this.dataChPort; }
    /**
     * Port for esp packet data channel
     */
    public void setDataChPort(int dataChPort) { this.dataChPort = Optional.of(dataChPort); }
    /**
     * Port for esp packet data channel
     */
    public void unsetDataChPort() { this.dataChPort = Optional.<Integer>empty(); }
	/**
     * @property 22:debugChPort:optional
     * Port for esp debug channel
     */
    private Optional<Integer> debugChPort = Optional.empty();
	/**
     * Port for esp debug channel
     */
    public Optional<Integer> getDebugChPort() { return this.debugChPort; }
    /**
     * Port for esp debug channel
     */
    public void setDebugChPort(int debugChPort) { this.debugChPort = Optional.of(debugChPort); }
    /**
     * Port for esp debug channel
     */
    public void unsetDebugChPort() { this.debugChPort = Optional.<Integer>empty(); }
	/**
     * @property 23:stateChPort:mandatory
     * Port for esp device state channel
     */
    private Optional<Integer> stateChPort = Optional.empty();
	/**
     * Port for esp device state channel
     */
    public Optional<Integer> getStateChPort() { return this.stateChPort; }
    /**
     * Port for esp device state channel
     */
    public void setStateChPort(int stateChPort) { this.stateChPort = Optional.of(stateChPort); }
    /**
     * Port for esp device state channel
     */
    public void unsetStateChPort() { this.stateChPort = Optional.<Integer>empty(); }
	/**
     * @property 32:wifiNicCount:mandatory
     * Number of the wifi network interfaces
     */
    private Optional<Integer> wifiNicCount = Optional.empty();
	/**
     * Number of the wifi network interfaces
     */
    public Optional<Integer> getWifiNicCount() { return this.wifiNicCount; }
    /**
     * Number of the wifi network interfaces
     */
    public void setWifiNicCount(int wifiNicCount) { this.wifiNicCount = Optional.of(wifiNicCount); }
    /**
     * Number of the wifi network interfaces
     */
    public void unsetWifiNicCount() { this.wifiNicCount = Optional.<Integer>empty(); }
	/**
     * @property 35:btAdapterCount:optional
     * Number of BT adapters
     */
    private Optional<Integer> btAdapterCount = Optional.empty();
	/**
     * Number of BT adapters
     */
    public Optional<Integer> getBtAdapterCount() { return this.btAdapterCount; }
    /**
     * Number of BT adapters
     */
    public void setBtAdapterCount(int btAdapterCount) { this.btAdapterCount = Optional.of(btAdapterCount); }
    /**
     * Number of BT adapters
     */
    public void unsetBtAdapterCount() { this.btAdapterCount = Optional.<Integer>empty(); }
	/**
     * @property 34:storageAvailable:optional
     * Available storage space
     */
    private Optional<Integer> storageAvailable = Optional.empty();
	/**
     * Available storage space
     */
    public Optional<Integer> getStorageAvailable() { return this.storageAvailable; }
    /**
     * Available storage space
     */
    public void setStorageAvailable(int storageAvailable) { this.storageAvailable = Optional.of(storageAvailable); }
    /**
     * Available storage space
     */
    public void unsetStorageAvailable() { this.storageAvailable = Optional.<Integer>empty(); }
	/**
     * @property 33:specAnCount:mandatory
     * Number of spectrum analyzers
     */
    private Optional<Integer> specAnCount = Optional.empty();
	/**
     * Number of spectrum analyzers
     */
    public Optional<Integer> getSpecAnCount() { return this.specAnCount; }
    /**
     * Number of spectrum analyzers
     */
    public void setSpecAnCount(int specAnCount) { this.specAnCount = Optional.of(specAnCount); }
    /**
     * Number of spectrum analyzers
     */
    public void unsetSpecAnCount() { this.specAnCount = Optional.<Integer>empty(); }
    
    /**
     * Nothing is set on construction. Every getter returns Optional.empty() until its set method
     * runs, the mandatory fields included.
     */
    public CtrlInfoInfoRespObject() {
        super();
    }
    
    /**
     * Every control object here reports type 0x01 and is told apart by its subtype.
     */
    @Override
    public int getType() { return 0x01; }
    
    @Override
    public int getSubtype() { return 0x01; }
    
    /**
     * Returns the one shared static map, not a copy, so every instance reports the same field
     * table.
     */
    @Override
    public Map<Integer, EspPacketField> getDatas() { return DATA_FIELDS; }
    
    @Override
    public String toString() {
        // Each field hands its Optional itself to EspFieldText.value, not the unwrapped value, so unset fields
        // arrive there as Optional.empty().
        return "CtrlInfoInfoRespObject ["
            + "requestId=" + EspFieldText.value(this.requestId)
            + ", errorCode=" + EspFieldText.value(this.errorCode)
            + ", error=" + EspFieldText.value(this.error)
            + ", vendor=" + EspFieldText.value(this.vendor)
            + ", model=" + EspFieldText.value(this.model)
            + ", firmware=" + EspFieldText.value(this.firmware)
            + ", serial=" + EspFieldText.value(this.serial)
            + ", hardwareRev=" + EspFieldText.value(this.hardwareRev)
            + ", dataChPort=" + EspFieldText.value(this.dataChPort)
            + ", debugChPort=" + EspFieldText.value(this.debugChPort)
            + ", stateChPort=" + EspFieldText.value(this.stateChPort)
            + ", wifiNicCount=" + EspFieldText.value(this.wifiNicCount)
            + ", specAnCount=" + EspFieldText.value(this.specAnCount)
            + ", btAdapterCount=" + EspFieldText.value(this.btAdapterCount)
            + "]";
    }
}
