package com.sellenia.sitesurvey.project.reader;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.UnknownAntennaType;

/**
 * Finds the program's own antenna type for an antenna type read from a project. Both lookups give
 * UnknownAntennaType when nothing matches, never null.
 */
public interface AntennaTypeLookup {

    /** Finds nothing: every lookup gives UnknownAntennaType. */
    AntennaTypeLookup NULL_LOOKUP = new AntennaTypeLookup() {
        @Override
        public AntennaType findSimilar(AntennaType antennaType) {
            return UnknownAntennaType.getInstance();
        }

        @Override
        public AntennaType findByName(String antennaName) {
            return UnknownAntennaType.getInstance();
        }
    };

    AntennaType findSimilar(AntennaType antennaType);

    AntennaType findByName(String antennaName);
}
