/*
 * Eagerly created singleton that maps each MapType to a 16x16 icon loaded through IconManager when
 * the class is initialized.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.survey.model.map.MapType;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.image.Image;

/** This class is responsible of
 * 		- representation the map type in UI (Icon).
 * */
public class MapTypeRepresentation {

    public static final MapTypeRepresentation INSTANCE = new MapTypeRepresentation();

    private Map<MapType, Image> icons = new HashMap<>();

    /**
     * HashMap lookup, so a type that was never put into the map returns null.
     */
    public Image iconForType(MapType mapType) {
        return icons.get(mapType);
    }

    private MapTypeRepresentation() {
        icons.put(MapType.INDOOR, IconManager.getIconAsJfxImage("mapTypeIn_16x16.png"));
        icons.put(MapType.OUTDOOR, IconManager.getIconAsJfxImage("mapTypeOut_16x16.png"));
        icons.put(MapType.MINE, IconManager.getIconAsJfxImage("mapTypeMine_16x16.png"));
        icons.put(MapType.FSPL, IconManager.getIconAsJfxImage("mapTypeFSPL_16x16.png"));
    }
}
