package com.sellenia.sitesurvey.model.spectrum;

import com.sellenia.survey.model.entity.ID;

/**
 * Where the compact power bytes of one spectrum part lie in the project: the chunk (data
 * component) and the position and number of bytes in it.
 */
public class SpectrumDataIdentifier {

    private final ID chunkId;
    private final int position;
    private final int length;

    public SpectrumDataIdentifier(ID chunkId, int position, int length) {
        this.chunkId = chunkId;
        this.position = position;
        this.length = length;
    }

    public ID getChunkId() {
        return chunkId;
    }

    public int getPosition() {
        return position;
    }

    public int getLength() {
        return length;
    }
}
