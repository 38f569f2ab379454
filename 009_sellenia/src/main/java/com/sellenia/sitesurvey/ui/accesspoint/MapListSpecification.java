/*
 * Decides whether a radio passes a map filter by comparing the name of the map its position lies
 * on with the names of the maps in the list given at construction. A null or empty list, or a
 * radio with no position, map or map name, always passes, so the filter only excludes radios whose
 * map name is known. Null-named list entries are skipped.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;

import java.util.List;

/**
 * Filters access points which are on any map of passed list.
 * 
 */
public class MapListSpecification implements Specification<Radio> {

    private final List<Map> maps;

    public MapListSpecification(List<Map> maps) {
        this.maps = maps;
    }

    @Override
    public boolean matches(Radio radio) {
        if (maps == null || maps.size() == 0)
            return true;
        
        if (radio == null || radio.getPosition() == null || radio.getPosition().getMap() == null || radio.getPosition().getMap().getName() == null)
            return true;
        
        String nameOfCurrentMap = radio.getPosition().getMap().getName();
        
        for (Map map : maps) {
            String mapName = map.getName();
            if (mapName == null)
                continue;
            
            // An entry named with the localized not-on-map label matches radios whose map name
            // equals the NullMap placeholder's name.
            if (mapName.equals(Messages.getString("AccessPointsOfMap.NotOnMap")) && nameOfCurrentMap.equals(NullMap.INSTANCE.getName()))
                return true; 
            if (mapName.equals(nameOfCurrentMap)) {
                return true;
            }
        }
        return false;
    }

}
