package com.sellenia.modelservice;

import java.util.Iterator;

/**
 * The buildings and floors of the model and the maps the floors are drawn on.
 */
public interface BuildingService {

    Iterator<Building> allBuildings();

    Iterator<Floor> allFloors();

    Iterator<FloorMapAssociation> allFloorMapAssociations();
}
