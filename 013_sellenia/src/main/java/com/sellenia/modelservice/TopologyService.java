package com.sellenia.modelservice;

import com.sellenia.visualization.VisualizationResolutionSetting;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * The topology of the model: maps, zones, projections, map images and the resolution they are
 * calculated in.
 */
public interface TopologyService extends MapTopologyService {

    Iterator<Zone> allZones();

    Iterator<Rail> allRails();

    Iterator<LinkPoint> allLinkPoints();

    Iterator<ZoneLink> allZoneLinks();

    Iterator<Projection> allProjections();

    Iterator<GlobalProjection> allGlobalProjections();

    InputStream openImageAsStream(long mapId) throws IOException;

    /**
     * The slot (grid cell) size of a map, in metres.
     */
    double getSlotSizeFor(long mapId);

    VisualizationResolutionSetting getGlobalAccuracySettingM();

    /**
     * The height of the receiver above the floor, in metres.
     */
    double getReceiverHeightM();
}
