/*
 * Translates wall types into obstacle category names and attenuation strings. The categories come
 * from a static, lowercase-keyed table that is filled once when the class loads. A wall type's
 * name key is lowercased before lookup, so matching ignores case. Anything not found in the table
 * becomes "normalWall".
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.sitesurvey.model.walls.WallType;

import java.util.HashMap;
import java.util.Map;

public class WcsWallTypeMapper {

    private static final Map<String, String> wallToObstacle = new HashMap<String, String>();
    static {
        // Wall types
        wallToObstacle.put("Concrete".toLowerCase(), "thickWall");
        // Keys are lowercased when stored, so "BrickWall" is held as "brickwall" to match the
        // lowercased lookup key.
        wallToObstacle.put("BrickWall".toLowerCase(), "thickWall");
        wallToObstacle.put("DryWall".toLowerCase(), "normalWall");
        wallToObstacle.put("Window".toLowerCase(), "glass");
        wallToObstacle.put("ThickWindow".toLowerCase(), "glass");
        wallToObstacle.put("ElevatorShaft".toLowerCase(), "thickWall");

        // Misc
        wallToObstacle.put("Cubicle".toLowerCase(), "cubicle");
        wallToObstacle.put("ThinDoor".toLowerCase(), "normalDoor");

        // Obstacle types
        wallToObstacle.put("Bookshelf".toLowerCase(), "normalWall");
    }

    public static String mapToObstacle(WallType wallType) {
        String key = wall(wallType);
        // For example, a name key "DRYWALL" becomes "drywall" and maps to "normalWall". A key
        // absent from the table falls through to the same default.
        if (wallToObstacle.containsKey(key)) {
            return wallToObstacle.get(key);
        }
        return "normalWall";
    }

    private static String wall(WallType wallType) {
        try {
            // A null anywhere in this chain of calls is caught here instead of propagating out of
            // mapToObstacle.
            return wallType.getName().getKey().toLowerCase();
        } catch (NullPointerException e) {
            return "";
        }
    }

    public static String mapToWcsAttenuation(WallType wallType) {
        // Prints the attenuation as a double, so an attenuation of 3 becomes "3.0".
        return Double.toString(wallType.getAttenuation().doubleValue());
    }
}
