package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Control object of type 0x01, subtype 0x21. Like CtrlInfoInfoRespObject, all fields start empty,
 * and setting a String field to null throws NullPointerException.
 */
public class CtrlInfoSpecAnInfoRespObject extends AbstractCtrlEspObject  {
    /**
     * All data fields as a map of [Field id, field metadata]
     */
    public static final Map<Integer, EspPacketField> DATA_FIELDS;
    
    static {
        final HashMap<Integer, EspPacketField> map = new HashMap<>();
        map.put(0, ID);
        map.put(1, new EspPacketField(EspFieldType.INT32, "requestId", true));
        map.put(240, new EspPacketField(EspFieldType.INT32, "errorCode", false));
        map.put(241, new EspPacketField(EspFieldType.STRING, "error", false));
        // Vendor is optional here but mandatory in CtrlInfoInfoRespObject, even though it has id
        // 16 in both.
        map.put(16, new EspPacketField(EspFieldType.STRING, "vendor", false));
        map.put(17, new EspPacketField(EspFieldType.STRING, "model", true));
        map.put(18, new EspPacketField(EspFieldType.STRING, "firmware", true));
        map.put(19, new EspPacketField(EspFieldType.STRING, "serial", true));
        // Ids 32 to 35 name different fields here than in CtrlInfoInfoRespObject, where 32 is
        // wifiNicCount and 33 is specAnCount.
        map.put(32, new EspPacketField(EspFieldType.INT32, "specAnId", true));
        // INT8 and held as a Byte, not a boolean. Callers read the byte value themselves, and any
        // byte can be set.
        map.put(33, new EspPacketField(EspFieldType.INT8, "isSweeping", true));
        // This entry refers to CtrlInfoSupportedFrequencyRange.DATA_FIELDS. Reading that field
        // runs that class's static block first, so the map is built before it is stored here.
        // Editing that class's field table changes what this entry refers to.
        map.put(34, new EspPacketField(EspFieldType.OBJ_ARR, "supFreqRanges", true, CtrlInfoSupportedFrequencyRange.class, CtrlInfoSupportedFrequencyRange.DATA_FIELDS));
        // Optional INT8, held as a Byte like isSweeping.
        map.put(35, new EspPacketField(EspFieldType.INT8, "supDelayTime", false));
        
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
     * @property 16:vendor:optional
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
     * @property 32:specAnId:mandatory
     * Spectrum analyzer number
     */
    private Optional<Integer> specAnId = Optional.empty();
	/**
     * Spectrum analyzer number
     */
    public Optional<Integer> getSpecAnId() { return this.specAnId; }
    /**
     * Spectrum analyzer number
     */
    public void setSpecAnId(int specAnId) { this.specAnId = Optional.of(specAnId); }
    /**
     * Spectrum analyzer number
     */
    public void unsetSpecAnId() { this.specAnId = Optional.<Integer>empty(); }
	/**
     * @property 33:isSweeping:mandatory
     * If spectrum analyzer is currently sweeping then true, else false.
     */
    private Optional<Byte> isSweeping = Optional.empty();
	/**
     * If spectrum analyzer is currently sweeping then true, else false.
     */
    public Optional<Byte> getIsSweeping() { return this.isSweeping; }
    /**
     * If spectrum analyzer is currently sweeping then true, else false.
     */
    public void setIsSweeping(byte isSweeping) { this.isSweeping = Optional.of(isSweeping); }
    /**
     * If spectrum analyzer is currently sweeping then true, else false.
     */
    public void unsetIsSweeping() { this.isSweeping = Optional.<Byte>empty(); }
	/**
     * @property 34:supFreqRanges:mandatory
     * Spectrum analyzer supported frequency ranges
     */
    private Optional<CtrlInfoSupportedFrequencyRange[]> supFreqRanges = Optional.empty();
	/**
     * Spectrum analyzer supported frequency ranges
     */
    public Optional<CtrlInfoSupportedFrequencyRange[]> getSupFreqRanges() { return this.supFreqRanges; }
    /**
     * Spectrum analyzer supported frequency ranges
     */
    public void setSupFreqRanges(CtrlInfoSupportedFrequencyRange[] supFreqRanges) { this.supFreqRanges = Optional.of(supFreqRanges); }
    /**
     * Spectrum analyzer supported frequency ranges
     */
    public void unsetSupFreqRanges() { this.supFreqRanges = Optional.<CtrlInfoSupportedFrequencyRange[]>empty(); }
	/**
     * @property 35:supDelayTime:optional
     * If spectrum supports delay times
     */
    private Optional<Byte> supDelayTime = Optional.empty();
	/**
     * If spectrum supports delay times
     */
    public Optional<Byte> getSupDelayTime() { return this.supDelayTime; }
    /**
     * If spectrum supports delay times
     */
    public void setSupDelayTime(byte supDelayTime) { this.supDelayTime = Optional.of(supDelayTime); }
    /**
     * If spectrum supports delay times
     */
    public void unsetSupDelayTime() { this.supDelayTime = Optional.<Byte>empty(); }
    
    /**
     * No field is set on construction. supFreqRanges stays empty until set, and an empty array
     * passed to setSupFreqRanges still counts as set, because Optional.of holds the array itself.
     */
    public CtrlInfoSpecAnInfoRespObject() {
        super();
    }
    
    @Override
    public int getType() { return 0x01; }
    
    @Override
    public int getSubtype() { return 0x21; }
    
    /**
     * The same static map for every instance, not a copy.
     */
    @Override
    public Map<Integer, EspPacketField> getDatas() { return DATA_FIELDS; }
    
    @Override
    public String toString() {
        // All fields except the header appear here. supFreqRanges goes in as an Optional holding
        // an array of CtrlInfoSupportedFrequencyRange.
        return "CtrlInfoSpecAnInfoRespObject ["
            + "requestId=" + EspFieldText.value(this.requestId)
            + ", errorCode=" + EspFieldText.value(this.errorCode)
            + ", error=" + EspFieldText.value(this.error)
            + ", vendor=" + EspFieldText.value(this.vendor)
            + ", model=" + EspFieldText.value(this.model)
            + ", firmware=" + EspFieldText.value(this.firmware)
            + ", serial=" + EspFieldText.value(this.serial)
            + ", specAnId=" + EspFieldText.value(this.specAnId)
            + ", isSweeping=" + EspFieldText.value(this.isSweeping)
            + ", supFreqRanges=" + EspFieldText.value(this.supFreqRanges)
            + ", supDelayTime=" + EspFieldText.value(this.supDelayTime)
            + "]";
    }
}
