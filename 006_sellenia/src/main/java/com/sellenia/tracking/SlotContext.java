/*
 * Builds one RangeTable per location-dependent quantity, mapping measurement-value bins to the
 * places where such values were observed, and then scores records against those tables.
 * createProgressListener must run before buildRanges, which walks every location in the particle
 * store. For each well-observed summary it derives a bin range from the summary's mean and a
 * prior-smoothed spread. It then adds either rail part spans, following connected rails past a
 * rail's ends, or a clamped rectangle of zone cells. createTag and fillRecord score records
 * through per-caller SlotPool scratch objects.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.BasicMathUtils;
import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.progress.SingleTaskProgressListener;

import org.apache.log4j.Logger;

/*
 * Builds per-quantity range tables used for the relevance lookup.
 */
public class SlotContext implements ComponentInitializer 
{
    RangeTable[] rangeTables;
    PositioningDataStore mapModel;
    ModelInput context;
    RelevanceConfiguration settings;
    int bucketCount;
    /**
     * These hold a uniform prior's contribution to the weighted sum and to the sum of squares.
     * buildRanges sets them, and computeSlotRange adds them to every summary.
     */
    double weightedMean = 0;
    double weightedSquareMean = 0;
    private SingleTaskProgressListener progressListener;
    QuantityService quantityService;
    static Logger logger = Logger.getLogger("com.sellenia.possys.relevance");

    @Override
    public void createProgressListener(EstimatorEvent event) {
		// Must be called before buildRanges, which uses the listener without a null check.
		progressListener = event.startTask("Initializing relevance lookup", 30.0);		
	}

    public SlotContext(RelevanceConfiguration settings)
    {
        this.settings = settings;
    }

    
    private void releaseTables()
    {
        rangeTables = null;
        // Drops the previous tables and requests a collection before the new tables are allocated.
        System.gc();
    }

    @Override
    public void buildRanges(PositioningDataStore mapModel, ModelInput context)
        throws InterruptedException
    {        
    	
    	progressListener.taskStarted();
    	
        releaseTables();
        long start=System.currentTimeMillis();

        this.mapModel = mapModel;
        this.context = context;
        this.quantityService = context.getQuantityService();
        
        rangeTables = new RangeTable[quantityService.getLocationDependentQuantityCount()];

        // Integer division: minValue 0, maxValue 99 and binWidth 10 give 99/10 + 1 = 10 buckets.
        bucketCount = (settings.maxValue - settings.minValue) / settings.binWidth + 1;
        for (int quantityN = 0; quantityN < rangeTables.length ; quantityN++)
        {
            rangeTables[quantityN] = new RangeTable(bucketCount);
        }

        // Prior weight contribution to the moments:
        weightedMean = 0;
        weightedSquareMean = 0;

        // Spreads priorWeight evenly over the integers minValue..maxValue. For example, 0..3 with
        // priorWeight 4 gives w = 1, weightedMean = 0+1+2+3 = 6 and weightedSquareMean = 0+1+4+9 =
        // 14.
        double w = settings.priorWeight / (settings.maxValue - settings.minValue + 1);

        for (int i = settings.minValue; i <= settings.maxValue; i++)
        {
            weightedMean += w * i;
            weightedSquareMean += w * i * i;
        }


        ParticleStore store = context.getModel();
        ModelTable models = new ModelTable(mapModel);
        ZoneTable zones = new ZoneTable(mapModel);

        long statusUpdates = 0;

        final int[] slotRange = new int[2];

        // The interrupt flag is checked only here, once, and Thread.interrupted() clears it before
        // the exception is thrown.
        if (Thread.interrupted())
            throw new InterruptedException();
        
        final int totalLocs = store.getSize();
        final int totalRails = store.getCapacity();
        
        // Indices below getCapacity() are rail positions read with getEntry; the rest are zone
        // records read with getRecord.
        for (int locN = 0 ; locN < totalLocs ; locN ++)
        {
            SlotData slotData = context.getEntry(locN);

            // A location with no slot data is skipped before its progress update.
            if (slotData == null)
                continue;

            // Add all observations to the table for this location

            if (locN < totalRails)
            {
                RailPosition loc = store.getEntry(locN);
                RailView rail = models.getById(loc.segment);
                int pos = loc.offset;
                
                // The window pos ± distanceRange is widened outward to multiples of
                // distanceRangeStep. Pos 37 with range 10 and step 5 gives 25..50. Pos 3 gives
                // floorSlot(-7) = -10, and a negative start makes applyRange visit
                // backward-connected rails.
                int minRail = floorSlot(pos - settings.distanceRange);
                int maxRail = ceilSlot(pos + settings.distanceRange);
                
                for (int slotN = 0; slotN < slotData.slotCount() ; slotN++)
                {
                    SlotGroup slots = slotData.slotAt(slotN);
    
                    for (int slotDistN = 0; slotDistN < slots.size() ; slotDistN++)
                    {
                        WeightedSummary summary = slots.getSummary(slotDistN);
    
                        // The comparison is strict, so a summary whose weight equals
                        // minObservationCount is ignored.
                        if (summary.getWeight() > settings.minObservationCount)
                        {
                            int quantityN = summary.getIndex();
    
                            // Compute slot range
    
                            computeSlotRange(summary, slotRange);
    
                            int minSlot = slotRange[0];
                            int maxSlot = slotRange[1];
    
                            // A range whose upper bin is 0, including one with both ends clamped
                            // to bin 0, adds nothing.
                            if (maxSlot != 0)
                            {
                                RangeTable table = rangeTables[quantityN];
    
                                applyRange(table, minSlot, maxSlot,
                                           rail, minRail, maxRail, models);
                                
                                statusUpdates ++;
                                
                                if (statusUpdates % 50000 == 0)
                                    logger.debug("Range updates: " + statusUpdates);
                            }
                        }
                    }
                }
            }
            else
            {
                ZoneConnection loc = store.getRecord(locN);
                Transmitter trans = zones.getTransmitter(loc.zone);
                // Zone windows are not snapped to the step. They are clamped to the transmitter
                // grid: columns 0..width-1 and rows 0..height-1.
                int minWidth =Math.max(0, loc.column - settings.distanceRange);
                int minHeight = Math.max(0, loc.row - settings.distanceRange);
                int maxWidth = Math.min(trans.getWidth()-1, loc.column + settings.distanceRange);
                int maxHeight = Math.min(trans.getHeight()-1, loc.row + settings.distanceRange);
                
                for (int slotN = 0; slotN < slotData.slotCount() ; slotN++)
                {
                    SlotGroup slots = slotData.slotAt(slotN);
                    
                    for (int slotDistN = 0; slotDistN < slots.size() ; slotDistN++)
                    {
                        WeightedSummary summary = slots.getSummary(slotDistN);
    
                        if (summary.getWeight() > settings.minObservationCount)
                        {
                            int quantityN = summary.getIndex();
    
                            // Compute slot range
    
                            computeSlotRange(summary, slotRange);
    
                            int minSlot = slotRange[0];
                            int maxSlot = slotRange[1];
    
                            if (maxSlot != 0)
                            {
                                RangeTable table = rangeTables[quantityN];
    
                            	for(int i=minSlot;i<=maxSlot;i++)
                            	{
                                	// Adds one rectangle per bin, keyed by the transmitter index.
                                	table.addRange(i, trans.getIndex(),minWidth,minHeight, maxWidth,maxHeight);
                            	}
 
                                statusUpdates ++;
                                
                                if (statusUpdates % 50000 == 0)
                                    logger.debug("Range updates: " + statusUpdates);
                            }
                        }
                    }
                }      
            }      
            // Reported after each processed location, so the value stays below 100 until
            // taskCompleted.
            progressListener.taskProgress(100.0 * locN / totalLocs);
        }

        logger.debug("Ranges added (" + (System.currentTimeMillis()-start) + " ms), initializing");

        for (int i = 0; i < rangeTables.length ; i++)
        {
            rangeTables[i].build();
        }

        long finish= System.currentTimeMillis();
        
        logger.debug("RelevanceAlgorithm ready, " +
                    "(" + (finish - start) + " ms)");
        
        progressListener.taskCompleted();
    }

	int floorSlot(int pos)
	{
	    // Rounds down to a multiple of distanceRangeStep, negatives included: -7 with step 5 gives
	    // -10.
	    return (int) (settings.distanceRangeStep * 
	                  Math.floor(pos / (double) settings.distanceRangeStep));
	}

	int ceilSlot(int pos)
    {
        return (int) (settings.distanceRangeStep * 
                      Math.ceil(pos / (double) settings.distanceRangeStep));
    }

    private void applyRange(RangeTable table,
                            int minSlot, int maxSlot,
                            RailView rail,
                            int minRail, int maxRail,
                            ModelTable models)
    {
        // Clamps the window to this rail's parts 0..getPartCount()-1, then adds the span to each
        // bin under the rail's getRailType() value.
        int start = Math.max(0, minRail);
        int end = Math.min(rail.getPartCount()-1, maxRail);

        // An empty span returns here, and connected rails are not visited either.
        if (start > end)
            return;

        for (int slot = minSlot; slot <= maxSlot; slot++)
        {
            table.addRange(slot, rail.getRailType(), start, end);
        }
        
        // Iterate over adjoining items:
        
        if (minRail < 0)
        {
            // The window reaches -minRail parts before this rail's start. A neighbour linked
            // BACKWARD is entered at its start and gets 0..floorSlot(-minRail). Any other
            // neighbour gets its last parts: with partCount 80, minRail -20 and step 10, that is
            // ceilSlot(60)..79.
            SpeedDirection[] connected = rail.getTracks(Direction.BACKWARD);
            
            for (int i = 0; i < connected.length; i++)
            {
                RailView other = models.getById(connected[i].speed);
                // A rail linked to itself on this side is skipped without a message.
                if (rail == other)
                    continue;
                
                if (connected[i].direction == Direction.BACKWARD)
                {
                    applyRange(table, minSlot, maxSlot, 
                            other,
                               0, floorSlot(-minRail), 
                               models);
                }
                else
                    // Backward to forward
                    applyRange(table, minSlot, maxSlot, 
                               other,
                               ceilSlot(other.getPartCount()+minRail), 
                               other.getPartCount()-1, 
                               models);
            }
        }
        
        if (maxRail >= rail.getPartCount())
        {
            // Overshoot past the end: partCount 100 and maxRail 120 give excess 20. A neighbour
            // linked BACKWARD then gets 0..floorSlot(20), and a forward-linked one with 80 parts
            // gets ceilSlot(60)..79.
            int excess = maxRail - rail.getPartCount();
            
            SpeedDirection[] connected = rail.getTracks(Direction.FORWARD);
            for (int i = 0; i < connected.length; i++)
            {
                RailView other = models.getById(connected[i].speed);
                if (rail == other)
                {
                    System.err.println("Rail links to itself, avoiding stack overflow");
                }
                else
                if (connected[i].direction == Direction.BACKWARD)
                {
                    applyRange(table, minSlot, maxSlot, 
                               other,
                               0, floorSlot(excess), 
                               models);
                }
                else
                // Forward to forward
                    applyRange(table, minSlot, maxSlot, 
                               other,
                               ceilSlot(other.getPartCount()-excess), 
                               other.getPartCount()-1, 
                               models);
            }
        }
    }

    /**
     *  Computes the slot index range for the given WeightedSummary
     *  into range[0] and range[1].
     */
    public void computeSlotRange(WeightedSummary summary, int[] range)
    {
        // Example with the prior from 0..3 (sums 6 and 14, weight 4) and a summary of weight 6,
        // sumX 30 and sumX² 170. The combined weight is 10, mean 3.6 and sqrMean 18.4. The
        // variance is 18.4 - 12.96 = 5.44, so stdDev is about 2.33.
        double weightedSum = summary.getSumX() + weightedMean;
        double sqrWeightedSum = summary.getSumXSquared() + weightedSquareMean;
        
        double weight = summary.getWeight() + settings.priorWeight;

        // Standard deviation:

        double mean = weightedSum/weight;

        double sqrMean = sqrWeightedSum/weight;

        double stdDev = Math.sqrt(sqrMean - (mean*mean));

        // The margin is stdDev times settings.margin, clamped to minValueRange..maxValueRange, and
        // it is centred on the summary's own mean, not the prior-smoothed one. A variance that
        // rounds below zero makes this NaN, which Math.max and Math.min pass through. The int cast
        // in slotIndex then turns NaN into 0 before the limit is applied.
        double margin = Math.min(settings.maxValueRange,
        						 Math.max(settings.minValueRange,
        								  stdDev * settings.margin));

        range[0]=slotIndex(summary.getMean() - margin);
        range[1]=slotIndex(summary.getMean() + margin);
    }
    
    /**
     * Computes the index value in the array for the given measurement.
     */
    public int slotIndex(double x)
    {
        // Divides the offset from minValue by binWidth and truncates toward zero. With minValue 0
        // and binWidth 10, 37.5 gives 3 and -5 gives (int)(-0.5) = 0. The upper limit relies on
        // bucketCount having been set by buildRanges.
        return BasicMathUtils.limitInt((int)((x - settings.minValue) / settings.binWidth),
                            0,
                            bucketCount - 1);
    }

    @Override
    public Tag createTag() 
    {
		// Each call returns new SlotPool scratch bound to this context, to be passed back to
		// fillRecord.
		return new SlotPool(this);
	}

    @Override
    public void fillRecord(ScoreSource record, 
    					   QuantityIDSet quantities,
    		               Tag tag, 
	                       PositionSink sink,
	                       EstimateMarker ref)
	{
    	// The tag must come from createTag; any other type throws ClassCastException.
    	SlotPool localPool = (SlotPool) tag;
    	int size = record.size();

    	sink.begin(size,ref);
    	// The sink is opened for size measurements before the pool is grown, and slot i then
    	// scores measurement i.
    	localPool.ensureSlots(size);
    	
    	for(int i=0;i<size;i++)
    	{
    		SlotEntry slot = localPool.slots[i];
    		slot.scoreRails(record.getMeasurement(i),sink,quantities,ref);
    	}
}
}
