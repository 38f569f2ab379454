/*
 * Provides an antenna type source that lists no antenna types. The class holds no state, so the
 * shared EMPTY instance can be reused wherever such a source is needed.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.project.writer.AntennaTypeSource;

import java.util.Collections;
import java.util.List;

public class EmptyAntennaTypeSource implements AntennaTypeSource {

    public static final AntennaTypeSource EMPTY = new EmptyAntennaTypeSource();
    
    @Override
    public List<AntennaType> listAntennaTypes() {
        return Collections.<AntennaType>emptyList();
    }
    
}
