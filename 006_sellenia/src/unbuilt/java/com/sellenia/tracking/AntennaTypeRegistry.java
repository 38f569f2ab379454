package com.sellenia.tracking;

import com.sellenia.math.radio.threed.Antenna3D;
import com.sellenia.math.radio.threed.ClosestSliceGainAntenna3D;
import com.sellenia.modelservice.AntennaType;
import com.sellenia.modelservice.ModelService;

import java.util.HashMap;
import java.util.Iterator;

public class AntennaTypeRegistry implements ModelLoader {

    HashMap typesById = new HashMap();

    @Override
    public Antenna3D getMap(long id) {
        // An unknown id returns Antenna3D.NULL, never null. Stored entries must be Antenna3Ds for
        // the cast.
        Antenna3D result = (Antenna3D)typesById.get(id);
        return result != null ? result : Antenna3D.NULL;
    }

    @Override
    public void load(ModelService model) {
        // Cleared first so that types missing from the new model do not survive a reload.
        typesById.clear();
        for (Iterator iter = model.allAntennaTypes(); iter.hasNext();) {
            AntennaType type = (AntennaType)iter.next();
            Antenna3D info = ClosestSliceGainAntenna3D.create(type);
            typesById.put(type.getId(), info);
        }
    }
}
