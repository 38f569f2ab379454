/*
 * Translates a wall type into obstacle attributes: a category looked up case-insensitively by the
 * type's name key, and a total attenuation in dB from its per-metre attenuation and width.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.sitesurvey.model.walls.WallType;

import java.util.HashMap;
import java.util.Map;

public class WcsWallTypeMapper {

    /**
     * Keys are stored lowercased so they match the lowercased name key from wall().
     */
    private static final Map<String, String> wallToObstacle = new HashMap<String, String>();
    
    static {
        wallToObstacle.put("Concrete".toLowerCase(), "thickWall");
        wallToObstacle.put("BrickWall".toLowerCase(), "thickWall");
        wallToObstacle.put("DryWall".toLowerCase(), "normalWall");
        wallToObstacle.put("Window".toLowerCase(), "glass");
        wallToObstacle.put("ThickWindow".toLowerCase(), "glass");
        wallToObstacle.put("ElevatorShaft".toLowerCase(), "thickWall");
        wallToObstacle.put("Cubicle".toLowerCase(), "cubicle");
        wallToObstacle.put("ThinDoor".toLowerCase(), "normalDoor");
        wallToObstacle.put("Bookshelf".toLowerCase(), "normalWall");
    }

    public static String mapToObstacle(WallType type) {
        final String wall = wall(type);
        // Names not in the table, including the empty string from a failed lookup, map to
        // "normalWall".
        if (wallToObstacle.containsKey(wall)) {
            return wallToObstacle.get(wall);
        }
        return "normalWall";
    }

    private static String wall(WallType type) {
        try {
            // A null anywhere in the name chain yields "", which is not a key.
            return type.getName().getKey().toLowerCase();
        } catch (NullPointerException ignore) {
            return "";
        }
    }

    public static String mapToWcsAttenuation(WallType type) {
        // Per-metre attenuation times width; for example 12 dB/m and 0.25 m give "3.0".
        final double dBPerMeter = type.getAttenuation().todBPerMeter();
        final double width = type.getWidth().toMetres();
        return Double.toString(dBPerMeter * width);
    }

}
