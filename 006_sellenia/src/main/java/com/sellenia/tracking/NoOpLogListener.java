/*
 * Logger hook whose logState writes nothing; it only keeps its WeightedCombiner owner.
 */
package com.sellenia.tracking;

import org.apache.log4j.Logger;

class NoOpLogListener implements LoggerConfigurable {
    final WeightedCombiner owner;

     NoOpLogListener(WeightedCombiner owner) {
        this.owner = owner;
    }

    public void logState(Logger logger) {
    }
}
