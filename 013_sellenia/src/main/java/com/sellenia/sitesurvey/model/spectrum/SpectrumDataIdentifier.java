package com.sellenia.sitesurvey.model.spectrum;

import com.sellenia.survey.model.entity.ID;

/**
 * Where one run of compact power values lies in a project's spectrum data: the chunk, the offset in it and the count.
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

    @Override
    public String toString() {
        return "SpectrumDataIdentifier [chunkId=" + chunkId + ", position=" + position + ", length=" + length + "]";
    }
}
