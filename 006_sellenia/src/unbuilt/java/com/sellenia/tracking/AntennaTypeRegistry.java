/*
 * Indexes a ModelService's antenna types by id, wrapping each in an AntennaTypeEntry. getMap casts
 * the stored entry to DoubleCombiner and returns DoubleCombiner.DEFAULT for unknown ids. load
 * clears earlier entries first, so each load replaces the whole index.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.AntennaType;
import com.sellenia.modelservice.ModelService;

import java.util.HashMap;
import java.util.Iterator;

public class AntennaTypeRegistry implements ModelLoader {

    HashMap typesById = new HashMap();

    @Override
    public DoubleCombiner getMap(long id) {
        DoubleCombiner result = (DoubleCombiner)typesById.get(id);
        return result != null ? result : DoubleCombiner.DEFAULT;
    }

    @Override
    public void load(ModelService model) {
        typesById.clear();
        for (Iterator iter = model.allAntennaTypes(); iter.hasNext();) {
            AntennaType type = (AntennaType)iter.next();
            AntennaTypeEntry info = new AntennaTypeEntry();
            info.setAntennaType(type);
            typesById.put(type.getId(), info);
        }
    }
}
