package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * Storage response under type 48, subtype 7: the data of the file opened by the request's
 * session. It has no fields; the whole packet body is the payload.
 */
public class CtrlStorageReceiveRespObject extends AbstractCtrlEspObject {

    public static final Map<Integer, EspPacketField> FIELDS = Collections.emptyMap();

    private InputStream payload = new ByteArrayInputStream(new byte[0]);

    public InputStream getPayload() {
        return payload;
    }

    public void setPayload(InputStream payload) {
        this.payload = payload;
    }

    public int getType() {
        return 48;
    }

    public int getSubtype() {
        return 7;
    }

    public Map<Integer, EspPacketField> getDatas() {
        return FIELDS;
    }

    public String toString() {
        return "CtrlStorageReceiveRespObject []";
    }
}
