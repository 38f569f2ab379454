/*
 * Contract for a positioning solver. It covers solving a model input with or without a progress
 * listener, creating targets, exposing a sink and a particle snapshot, three per-particle scoring
 * methods taking a type and a sink, and rail, zone and area updates.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.target.TargetObjectInfo;
import com.sellenia.progress.SingleTaskProgressListener;

import java.util.HashMap;

public interface PositioningEngine {

    /**
     * As an interface field it is implicitly static and final, built once when the interface
     * initializes, around a DelegatingSolver given null.
     */
    PositioningEngine NULL_ENGINE = new DelegatingSolver(null);

    void solve(ModelInput input, ModelProgressInput job);

    void solve(ModelInput input, ModelProgressInput job,
            SingleTaskProgressListener progressTracker);

    MapEventMarker createTarget(TargetObjectInfo info);

    NumericSink getSink();

    ParticleStore getSnapshot();

    void update(ScoreSource source, QuantityIDSet idSet, MapEventMarker target,
            NumericSink sink);

    double scoreFirst(int particle, int type, NumericSink sink);

    double scoreSecond(int particle, int type, NumericSink sink);

    double scoreThird(int particle, int type, NumericSink sink);

    void loadSettings(HashMap settings);

    void updateRail(RailPosition railPosition, NumericSink score3s);

    void updateZone(ZoneConnection zoneConnection, NumericSink score3s);

    void updateArea(AreaConnection area, NumericSink score3s);

}
