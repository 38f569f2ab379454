/*
 * Looks up 3D antenna models by a numeric antenna type id and lists the known ids, after
 * initialize has been given a ModelService. NULL is a do-nothing fallback: it always returns
 * Antenna3D.NULL and an id iterator with no elements. getWorldAntenna has a default that also
 * returns Antenna3D.NULL.
 */
package com.sellenia.math.radio.threed;

import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.PhysicalSignalSourceAntennaProperties;

import java.util.Iterator;

public interface AntennaGainService {

    public static final String NAME = "AntennaGainService";
    public static final AntennaGainService NULL = new AntennaGainService() {
        @Override
        public void initialize(ModelService ms) {
            
        }
        
        @Override
        public Antenna3D getAntenna(long antennaTypeId) {
            return Antenna3D.NULL;
        }
        
        @Override
        public Iterator<Long> allAntennaTypeIDs() {
            // hasNext is always false, so normal iteration never reaches next, which returns null
            // and does not throw.
            return new Iterator<Long>() {
                
                @Override
                public boolean hasNext() {
                    return false;
                }
                
                @Override
                public Long next() {
                    ; // noop
                    return null;
                }
                
                @Override
                public void remove() {
                    ; // noop
                }
            };
        }
    };

    void initialize(ModelService ms);

    Antenna3D getAntenna(long antennaTypeId);

    /**
     * Implementations that do not override this always get Antenna3D.NULL, whatever properties or
     * angle offset are passed in.
     */
    public default Antenna3D getWorldAntenna (PhysicalSignalSourceAntennaProperties antProp, double mapToWorldAngleOffsetRad) {
        return Antenna3D.NULL;
    }

    Iterator<Long> allAntennaTypeIDs();
}
