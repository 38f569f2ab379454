/*
 * All 128 PointPair objects are made once in the constructor and then refilled through set, so
 * adding never allocates. reset only rewinds the counter, leaving old pair contents in place to be
 * overwritten.
 */
package com.sellenia.tracking;

// Holds up to 128 point pairs; once full, a new pair overwrites a random
// slot or is dropped
class PointPairBuffer
{
    PointPairBuffer(AnalysisResult owner)
    {
        this.owner = owner;
        buffer = new PointPair[128];
        for(int i = 0; i < buffer.length; i++)
        {
            buffer[i] = new PointPair();
        }
        tempArray = new double[2];
        bufferCounter = 0;
    }

    public void reset()
    {
        bufferCounter = 0;
    }

    public void add(PointData point1, PointData point2, int map, int floor, SeededRandomSource rand,
                    int capacity)
    {
        int save = 0;
        if(bufferCounter < 128)
        {
            save = bufferCounter++;
        }
        else
        {
            // Once full, bufferCounter stays at 128 and the bound passed is 129; a draw equal to
            // 128 drops the pair, and any smaller one names the slot to overwrite.
            save = rand.nextBounded(bufferCounter + 1);
            if(save == bufferCounter)
                return;
        }
        buffer[save].set(point1, point2, map, floor, capacity);
    }
    
    PointPair[] buffer;
    double[] tempArray;
    int bufferCounter;
    
    AnalysisResult owner;
}
