/*
 * Holds image bytes together with their MIME type and a floor plan UUID, all null until set.
 */
package com.sellenia.ess.model;

import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): Thumbnail.
 */
public class Thumbnail {
    private UUID dataFloorPlanId;
    private String mimeType;
    private byte[] data;

    public UUID getDataFloorPlanId() {
        return dataFloorPlanId;
    }

    public void setDataFloorPlanId(UUID dataFloorPlanId) {
        this.dataFloorPlanId = dataFloorPlanId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Returns the array itself, not a copy, so writing into it changes this thumbnail. The setter
     * likewise keeps the caller's array.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
