package com.sellenia.modelservice;

import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

import java.util.Iterator;

/**
 * The structures of the physical environment that signals pass: walls and their materials,
 * attenuation areas and holes in floors, and how predicted signals are normalized.
 */
public interface EnvironmentStructureService {

    Iterator<Wall> allWalls();

    Iterator<Material> allMaterials();

    Iterator<LinkPoint> allWallLinkPoints();

    Iterator<AttenuationArea> allAttenuationAreas();

    Iterator<HoleInFloor> allHoleInFloors();

    RssiConversionFunctionSet getPredictionNormalization();
}
