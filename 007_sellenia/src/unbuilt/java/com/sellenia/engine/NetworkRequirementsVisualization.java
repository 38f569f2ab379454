/*
 * Requirements visualization that turns computed values into a binary map. After the parent fills
 * the values for a slot, each point in that slot becomes 1 if it has no value and 0 if it has one.
 * Range updates go to a binary range listener bound to this instance.
 */
package com.sellenia.engine;

import com.sellenia.visualization.GeneralRangeListener;
import com.sellenia.visualization.VisualizationContentChangedListener;

public class NetworkRequirementsVisualization extends RequirementsVisualization {


    public NetworkRequirementsVisualization(SimpleConfiguration jb2) {
        super("networkRequirements", jb2, true);
        requirements2 = jb2;
    }

    SimpleConfiguration requirements2;

    @Override
    protected void computeAreas(long p0, SignalValues values) throws InterruptedException{

        super.computeAreas(p0, values);

        // The slot comes from p0; only points in this slot are rewritten.
        final short slot = slotResolver.getSlot(p0).getIndex();

        final int count = topology.getCount(slot);

        for(int i=0; i<count; i++) {
            final MapObjectRef vpr = topology.getRef(slot, i);
            // Points without a value become 1, points with a value become 0.
            int id = vpr.getId();
            values.setValue(id, Double.isNaN(values.getValue(id))?1.0d:0.0d);
        }

    }

    private PlanningDataBase rangeListener = new BinaryRangeListener2(this);

    @Override
    public GeneralRangeListener getRangeListener() {
        return rangeListener;
    }

    @Override
    public void switchValueUpdated(String name, VisualizationContentChangedListener listener) {
        super.switchValueUpdated(name, listener);
    }
}
