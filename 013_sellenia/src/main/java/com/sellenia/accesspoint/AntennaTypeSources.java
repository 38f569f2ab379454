/*
 * A single shared instance holding no state is exposed as EMPTY, and every call returns
 * Collections.emptyList, which is immutable, so callers cannot add to the result.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.project.writer.AntennaTypeSource;

import java.util.Collections;
import java.util.List;

/**
 * Antenna type source that provides no antenna types.
 */
public class AntennaTypeSources implements AntennaTypeSource {

    public static final AntennaTypeSource EMPTY = new AntennaTypeSources();

    @Override
    public List<AntennaType> listAntennaTypes() {
        return Collections.emptyList();
    }
}
