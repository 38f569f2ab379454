/*
 * Indexes a positioning data store's rail views by rail type and its transmitters by index, and
 * derives an integer weight for each transmitter. initialize must run before the arrays are used;
 * it sums part counts into totalApCount and transmitter weights into totalWeight. report only
 * forwards the estimator's size and the request marker to the position sink.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityIDSet;

import java.util.Iterator;

public class ScanWeightTable implements ComponentInitializer
{
    RailView[] floors;
    Transmitter[] transmitters;
    
    int[] weights;
    int totalApCount;
    int totalWeight;
    
    public ScanWeightTable() {
    }

    @Override
    public void initialize(PositioningDataStore context, TrackingContext solver)
    {
        // Array sizes come from the store's counts, so every rail type and transmitter index must
        // lie below them.
        floors = new RailView[context.getSegmentCount()];
        transmitters = new Transmitter[context.getMapCount()];
        totalApCount = 0;
        totalWeight = 0;
        weights = new int[transmitters.length];
        
        for (Iterator iter = context.iterateNodes(); iter.hasNext(); )
        {
            RailView floor = (RailView) iter.next(); 
            floors[floor.getRailType()] = floor;
            totalApCount += floor.getPartCount();
        }
        for (Iterator iter = context.iterateSegments(); iter.hasNext(); )
        {
            Transmitter map = (Transmitter) iter.next();
            transmitters[map.getIndex()] = map;
            // Integer arithmetic truncates: 7 access points at 50 percent give 350 / 100 = 3.
            int weight = map.getApCount() * map.getWeightPercent() / 100;
            weights[map.getIndex()] = weight;
            totalWeight += weight;
        }
    }

    @Override
    public Tag getInfo()
    {
        return null;
    }

	@Override
	public void handleEvent(EstimatorEvent event) {
	}

	@Override
	public void report(ScoreSource estimator, QuantityIDSet quantityIds, Tag tag, 
			PositionSink positionSink, EstimateMarker requestId) {
		positionSink.accept(estimator.size(), requestId);
	}

}
