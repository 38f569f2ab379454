package com.sellenia.engine;

import com.sellenia.geometry.Geometry;
import com.sellenia.modelservice.PhysicalSignalSourceAntennaProperties;
import com.sellenia.util.collections.LongPair;

import java.util.HashMap;

/**
 * Computes transmitter signal strength at a slot from the floor's propagation model; the cached
 * variant also adds antenna gain and stores the result per pair of ids. The propagation model is
 * picked from the context's map of models by the transmitter position's z value. Cached values
 * live until clearCache, and the context and antenna modules are fixed at construction.
 */
public class PathLossCache
{
    private AntennaGainModule antennaTypes;
    private HashMap cache = null;
    private ProjectContext context;

    public PathLossCache(ProjectContext context, AntennaGainModule antennaTypes)
    {
        this.context = context;
        this.antennaTypes = antennaTypes;
        cache = new HashMap();
    }

    /**
     * The slot is used only in the null check; the result depends on tpId, tp and the propagation
     * models.
     */
    public double getSignalStrength(long tpId, Position slot, Position tp)
    {
        if (slot == null || tp == null)
        {
            return Double.NaN;
        }

        HashMap propagation = context.getPropagationModels();
        FloorPropagationModel model
                = (FloorPropagationModel) propagation.get(tp.getZ());

        return model.getPathLoss(context.getModelService().getWlanSupport().getQuantityByPhysicalSignalSourceId(
                tpId), tp, propagation);
    }

    public double getCachedSignalStrength(long surveyTpId, long tpId, Position slot,
            Position tp, PhysicalSignalSourceAntennaProperties properties)
    {
        // The key holds only the two ids, so a hit is returned whatever positions or antenna
        // properties later calls pass, even null positions.
        LongPair key = new LongPair(surveyTpId, tpId);
        Double cached = (Double) cache.get(key);

        if (cached != null)
        {
            return cached.doubleValue();
        }

        // NaN results are returned but never cached.
        if (slot == null || tp == null)
        {
            return Double.NaN;
        }

        HashMap propagation = context.getPropagationModels();
        FloorPropagationModel model
                = (FloorPropagationModel) propagation.get(tp.getZ());

        double pathloss = model.getPathLoss(context.getModelService().getWlanSupport().getQuantityByPhysicalSignalSourceId(
                surveyTpId), tp, propagation);
        double x = tp.getX();
        double y = tp.getY();
        double z = tp.getZ();
        double sx = slot.getX();
        double sy = slot.getY();
        double sz = slot.getZ();
        // A horizontal angle from x/y and a vertical angle from x/z, both in degrees, select the
        // gain from the antenna pattern built with the source's elevation and azimuth.
        double angle = Geometry.getAngle(x, y, sx, sy);
        double deg = Geometry.toDeg(angle);

        double angle2 = Geometry.getAngle(x, z, sx, sz);
        double deg2 = Geometry.toDeg(angle2);
        AntennaType type = antennaTypes
            .getAntennaType(properties.getAntennaTypeId());
        AntennaPattern fp = new AntennaPattern(type, properties.getElevation(),
            properties.getAzimuth());
        double gain = fp.getGain(deg2, deg);
        double signalStrength = pathloss + gain;
        cache.put(key, new Double(signalStrength));
        return signalStrength;
    }

    public void clearCache()
    {
        cache.clear();
    }
}
