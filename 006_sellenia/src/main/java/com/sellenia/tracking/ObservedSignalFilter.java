package com.sellenia.tracking;

import com.sellenia.math.util.Marker;

/**
 * This class uses <code>Marker</code> in order to keep the
 * information about which scan signals <code>Localizer</code>
 * should actually use while computing the results.
 * It also keeps the minimum signal level heard.
 */
public class ObservedSignalFilter implements Evaluator {

    /*===========================================================*
     * Instance Attributes
     *===========================================================*/

    private Marker markers;
    /**
     * Replaced by the constructor argument.
     */
    private double minLevel = -70.0;

    /*===========================================================*
     * Constructors
     *===========================================================*/

    public ObservedSignalFilter(double theMinLevel, int theNumberOfSignals) {
        markers = new Marker(theNumberOfSignals);
        minLevel = theMinLevel;
    }

    /*===========================================================*
     * Public methods
     *===========================================================*/

    /**
     * Adds the measurement to the measurements to be actually
     * used for computations.
     * @param theMeanResults The set of measurements considered
     * later for filtering the signal data.
     */
    public void markFromSamples(ScoreSource theMeanResults) {
        // Marks every emitter with a non-NaN value in any measurement. Marks build up across calls
        // and are never cleared here.
        for (int i = 0; i < theMeanResults.size(); i++) {
            
            ScoreLookup eh = theMeanResults.getMeasurement(i);
            for (int i2 = 0; i2 < eh.getMarkedCount(); i2++) {
                int idNumber = eh.getMarked(i2);
                double signalQuality = eh.lookupValue(idNumber);
                // A NaN value is neither marked nor used for the minimum.
                if (!Double.isNaN(signalQuality)) { 
                    if (!markers.hasMark(idNumber)) {
                        markers.setMark(idNumber);
                    }
                    if (signalQuality < minLevel) {
                        // The cast truncates toward zero: -72.6 is stored as -72.
                        minLevel = (int) signalQuality;
                    }
                }
            }
        }
    }

    /**
     * Checks if the measurement for specified emitter is allowed
     * to enter the computation.
     *
     * @return True if the measurement is allowed to the delay
     * computations.
     */
    public boolean isAccepted(int emitterID) {
        return markers.hasMark(emitterID);
    }

    /**
     * Returns minimum value to be used for missing emitters:
     * the constructor value or the lowest level seen since.
     */
    public double getScore() {
        return minLevel;
    }
}
