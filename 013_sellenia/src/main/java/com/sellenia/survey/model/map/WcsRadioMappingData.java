package com.sellenia.survey.model.map;

import com.sellenia.survey.model.entity.ID;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The radio mapping data a map was imported with from a Cisco WCS export, kept as the bytes read so
 * that it can be written back unchanged. A map without such data has the empty instance.
 */
public final class WcsRadioMappingData {

    private final ID id;
    private final byte[] data;

    public static WcsRadioMappingData createEmptyInstance() {
        return new WcsRadioMappingData(new ID(), new byte[0]);
    }

    public static WcsRadioMappingData createFromStream(ID id, InputStream in) throws IOException {
        return new WcsRadioMappingData(id, in.readAllBytes());
    }

    private WcsRadioMappingData(ID id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    public ID getId() {
        return id;
    }

    public byte[] getData() {
        return data.clone();
    }

    public InputStream getDataAsStream() {
        return new ByteArrayInputStream(data);
    }

    public boolean isEmpty() {
        return data.length == 0;
    }
}
