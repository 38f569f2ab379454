/*
 * Particle filter that overrides three steps, and each falls back to the superclass when its flag
 * is off. initReplicationFactors() keeps a random subset of pooled results up to a limit. Each
 * survivor gets an even share of the main sample budget plus a value-weighted share of a reserved
 * cold budget. resample() replays each stored sample through its species' handler as many times as
 * its score allows, then schedules the samples that are due. buildSnapshot() traces weighted
 * particles back historyLength generations and folds one sample per type into the accumulator.
 */
package com.sellenia.tracking;

import com.sellenia.util.collections.BlockStack;

/**
 * Particle filter that replicates results according to their scores
 * and builds snapshots from their ancestors.
 */

public class ReplicationResampler
    extends ParticleFilter
{

    boolean initReplication=true;
    boolean debugEnabled=false;
    boolean snapshotEnabled=true;

    /**
     * Off by default, so resample() uses the superclass version unless this flag is set.
     */
    boolean resampleEnabled=false;

    public static double adjustment=0.0;

    public ReplicationResampler(
        WeightedItems[] species,
        ProbabilityVisitor ev,
        ArrayProcessor replicator)
    {
        super(species, ev, replicator);
    }

    @Override
    protected void resample(
        TimeSeries series,
        int count,
        FilterState resultPool,
        ParticleFilterConfig params)
    {
        if (!resampleEnabled)
        {
            super.resample(series, count, resultPool, params);
            return;
        }

        BlockStack.Browser browser=resultPool.browser;
        // Number of score units per produced copy, rounded up: 1000 stored samples for a count of
        // 300 gives ceil(3.33) = 4. A count of 0 gives Infinity, which casts to Integer.MAX_VALUE.
        int multiplier=(int)Math.ceil(series.getCount()/(double)count);

        if (debug) System.err.println("Resampling");

        // index is the running total of scores and limit is the running copy threshold. Both carry
        // across samples and species, so leftover fractions spill into the next sample.
        int index=0, limit=0;
        int n=0;
        for (int j=0; j<series.entries.length; j++)
        {
            WeightedItems species=this.species[j];
            LzStackCollection stacks=series.entries[j];
            for (int i=0; i<stacks.stacks.length; i++)
            {
                Tribe history=species.items[i];
                // treat each sample
                browser.init(stacks.stacks[i]);
                while (browser.hasNext())
                {
                    PooledNode tracer=(PooledNode)browser.next();
                    // produce number of descendants corresponding to weight
                    int factor=tracer.getScore();
                    n+=factor;
                    index+=factor;
                    // With multiplier 4, a first sample of score 10 makes copies at limit 0, 4 and
                    // 8, leaving limit at 12. A next sample of score 3 raises index to 13 and
                    // makes one more copy.
                    while (limit<index)
                    {
                        // create identical copies
                        history.handler.handle(
                            tracer, series, resultPool);
                        limit+=multiplier;
                    }

                    // Each sample is checked for scheduling after its copies are made, even if it
                    // produced none.
                    if (tracer.isDue(resultPool.scheduler))
                    {
                        tracer.schedule(params.backwardRecursion,
                                                  resultPool.scheduler);
                    }

                }

                // The stack is emptied after its samples are replayed, so each sample is handled
                // only once per call.
                stacks.stacks[i].clear();
            }

        }
    }

    @Override
    protected void initReplicationFactors(TimeSeries tracer,
                                          FilterState resultPool,
                                          int sampleSize)
    {
        // initReplication defaults to true, so this version runs unless the flag is cleared.
        if (!initReplication)
        {
            super.initReplicationFactors(tracer, resultPool, sampleSize);
            return;
        }

        resultPool.resetPending();
        resultPool.resetLinkCursor();

        if (debug) System.err.println("Initializing replication factors");

        int totalReplicated=0;
        int resultCount=resultPool.resultCount;

        final double replicationRatio=0.3;
        final double coldHistoryShare=0.15;

        // At least one result survives: 10 results give a limit of 3, and 2 results give 0.6,
        // which is raised to 1.
        int replicationLimit=Math.max(1, (int)(resultCount*replicationRatio));
        // With sampleSize 200, the main budget is 170 and the cold budget 30. The int cast floors,
        // so any rounding goes to the cold budget.
        int budget=(int)(sampleSize*(1.0-coldHistoryShare));
        int coldBudget=sampleSize-budget;
        // The step keeps its fraction, so 170/30 gives about 5.67; replicationLimit is at
        // least 1.
        double iStep=budget/(double)replicationLimit;

        /*
         * Put every result in the active set, then drop randomly
         * chosen extra selections until the limit is reached.
         */

        resultPool.resetActive();
        double q=0.5;

        double s=0.95;
        for (int i=0; i<resultPool.resultCount; i++)
        {
            PooledNode wrapper= resultPool.resultLinks[i];
            // Scores from an earlier round are cleared before any new counts are assigned.
            wrapper.setScore((short)0);
            resultPool.addActive(wrapper);
            // u is 0.05 times 0.5 plus 0.95 times the link value. A value of 0.8 gives u = 0.785,
            // and 0.215 is stored.
            double u=q*(1.0-s)+resultPool.getLinkValue(wrapper)*s;
            resultPool.linkRates[wrapper.getType()]=1.0-u;
        }

        // Picks a random active result and removes it when the rate draw exceeds its u, so results
        // with a higher link value are removed less often. This repeats until only
        // replicationLimit results remain.
        while (resultPool.activeCount>replicationLimit)
        {
            int n=resultPool.selectActiveIndex(
                resultPool.activeCount);
            PooledNode victim=resultPool.activeLinks[n];
            double u=1.0-resultPool.linkRates[victim.getType()];
            if (resultPool.getRate()>u)
            {
                resultPool.removeActive(n);
                // Removed results move to the pending set.
                resultPool.addPending(victim);
            }
        }

        double x=0, y;
        int k;
        int w;
        double q2=0;
        for (int i=0; i<resultPool.activeCount; i++)
        {
            // x accumulates the fractional step, and each survivor gets the jump in its floored
            // value. With a step of 170/30, the scores run 5, 6, 6, and so on. Math.min keeps the
            // running total from passing budget.
            x+=iStep;
            k=(int)Math.min(budget, x);
            w=k-totalReplicated;
            totalReplicated=k;
            PooledNode record=resultPool.activeLinks[i];
            record.setScore((short)w);
            // q2 sums the survivors' values for the cold split that follows.
            q2+=resultPool.valueByLink[record.getType()];
        }

        // distribute any cold history replications

        if (coldBudget>0)
        {
            // q2 becomes the value per cold copy, and y starts at q2 times a rate draw. For
            // example, with q2 = 2 and y = 1, a record that lifts sum to 5 gets (5-1)/2+1 = 3
            // extra copies, and y moves to 7.
            q2=q2/coldBudget;
            y=q2*resultPool.getRate();
            double sum=0;
            for (int i=0; i<resultPool.activeCount; i++)
            {
                PooledNode record=resultPool.activeLinks[i];
                sum+=resultPool.valueByLink[record.getType()];
                if (sum>y)
                {
                    w=(int)((sum-y)/q2)+1;
                    totalReplicated+=w;
                    y+=w*q2;
                    record.addScore((short)w);
                }
            }
        }

        // Runs only after every score is final.
        resultPool.swapLinks();

        // The series count becomes the real number of copies, main plus cold, which can differ
        // from sampleSize.
        tracer.setCount(totalReplicated);

    }

    @Override
    public boolean buildSnapshot(ObservationAccumulator result,
                                 TimeSeries tracer,
                                 FilterState resultPool,
                                 int historyLength,
                                 ParticleFilterConfig params)
    {

        // snapshotEnabled defaults to true, so the superclass version runs only when the flag is
        // cleared.
        if (!snapshotEnabled)
            return super.buildSnapshot(result, tracer, resultPool,
                                       historyLength, params);

        // A fresh stamp lets the stamps array tell a type's first entry in this snapshot from
        // repeats, without clearing the array.
        int stamp=resultPool.nextStamp();

        BlockStack.Browser bwt=resultPool.browser;

        result.reset();
        result.setCount(historyLength);
        double totalWeight=0;

        /*
         * Select all valid particles at the given delay (or later)
         * as a basis for the snapshot.
         */

        double gotWeight=0;

        resultPool.resetMarks();
        // A particle needs a depth of at least historyLength+1 to be traced back historyLength
        // generations.
        int minGeneration=historyLength+1;
        for (int i=0; i<resultPool.nextCount; i++)
        {
            PooledNode particle=resultPool.nextLinks[i];
            // Particles of type -99 are reported and skipped before any weight is read.
            if (particle.getType()==-99)
            {
                System.err.println("Snapshot contains dead particle");
                continue;
            }
            short typeCode=particle.getType();
            double weight=particle.getScore();
            double evaluator=resultPool.linkValues[typeCode];
            double distance=resultPool.linkScores[typeCode];

            if (Double.isNaN(weight))
            {
                System.err.println("NaN weight??");
                continue;
            }

            // Scores of zero or below are skipped and are not added to totalWeight.
            if (weight<=0.0)
            {
                continue;
            }

            // totalWeight counts every particle with positive weight, including those too young to
            // trace. gotWeight counts only those whose ancestor is added below.
            totalWeight+=weight;

            if (particle.getDepth()<minGeneration)
            {
                // can't be in the snapshot
                continue;
            }

            // Trace parent
            PooledNode parent=particle.findAncestor(historyLength);

            // When no ancestor is found, a message is printed only in debug mode and only for
            // particles deep enough to expect one.
            if (parent==null)
            {
                if (debug && particle.getDepth()>historyLength)
                {
                    System.err.println("Particle ID="+particle.getType()+" "+particle+
                                       " G"+particle.getDepth()+" has no parent");
                }
                continue;
            }

            // Ancestors whose type is below -99 are reported and skipped.
            if (parent.getType()<-99)
            {
                System.err.println("Particle parent already in pool!");
                continue;
            }

            // The ancestor enters the sorted pool with this particle's weight and its type's value
            // and score.
            resultPool.addSorted(parent, weight, evaluator, distance);

            gotWeight+=weight;

        }

        // collect one sample per type from the marked results

        int rank=resultPool.maxColor;
        int rangeCount=0;
        for (int i=0; i<resultPool.markCount; i++)
        {
            PooledNode particle=resultPool.sortedLinks[i];
            // Only entries marked with maxColor count, and the same value later selects the
            // timestamp.
            if (particle.getMark()!=rank) continue;

            short typeCode=particle.getType();

            double evaluator=resultPool.distances[i];
            double distance=resultPool.offsets[i];
            double speedValue=resultPool.speeds[i];

            // The first entry of a type adds a new sample and records its slot, and later entries
            // of that type are averaged into that slot.
            if (resultPool.stamps[typeCode]!=stamp)
            {
                resultPool.stamps[typeCode]=stamp;
                int k=result.addSample(particle, evaluator, distance, speedValue, 1.0);
                resultPool.lastUpdate[typeCode]=k;
                rangeCount++;
            }
            else
            {
                // do weighted mean over time domain
                int k= resultPool.lastUpdate[typeCode];
                result.addWeightedSample(particle, k, evaluator, distance, speedValue, 1.0);
            }

        }

        // If no entry matched, the method returns false and leaves the accumulator reset but not
        // normalised.
        if (rangeCount==0)
        {
            return false;
        }

        // Normalised once, after every sample and weighted sample has been added.
        result.normalize();

        // The timestamp is the series time at index maxColor, the same value used to filter
        // entries.
        result.setTimestamp(tracer.getTime(rank));

        return true;

    }

}
