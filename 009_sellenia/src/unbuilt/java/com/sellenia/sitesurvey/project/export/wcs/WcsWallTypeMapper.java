/*
 * Maps a wall type to an obstacle category and an attenuation string for export. Lookup keys are
 * lower-cased on both sides, so the match ignores case, and a name that is not in the table yields
 * "normalWall".
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.sitesurvey.model.walls.WallType;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for mapping wall types to WCS obstacle types.
 */
public class WcsWallTypeMapper {

    public static String mapToObstacle(WallType wallType) {
        if (wallToObstacle.containsKey(wall(wallType))) {
            return wallToObstacle.get(wall(wallType));
        }
        return "normalWall";
    }

    /**
     * A null anywhere in the name chain is caught and turned into an empty key, which matches no
     * table entry and so leads to the default category.
     */
    private static String wall(WallType wallType) {
        try {
            return wallType.getName().getKey().toLowerCase();
        }
        catch (NullPointerException arg) {
            return "";
        }
    }

    /**
     * The maximum attenuation goes through Double.toString, so 12 becomes "12.0".
     */
    public static String mapToWcsAttenuation(final WallType wallType) {
        return Double.toString(wallType.getMaxAttenuation().doubleValue());
    }

    private static final Map<String, String> wallToObstacle = new HashMap<>();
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

}
