/*
 * Slot collection over a particle store. It creates one slot per store index, recalculates once,
 * and returns the quantity service given at construction.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.service.QuantityService;

public class QuantityAwareGrid
    extends AbstractSlotCollection
{

    private QuantityService quantityService;


    public QuantityAwareGrid(ParticleStore particleStore, QuantityService qs)
    {
        super(particleStore);
        this.quantityService=qs;

        // Sized from the store size at construction time, and slot i is built with index i.
        this.slotArray=new SlotData[particleStore.getSize()];

        // create one slot per index
        for(int i=0; i<slotArray.length; i++)
        {
            slotArray[i]=new SlotData(i);
        }

        // Runs only after every array entry holds a slot.
        recalculate();

    }


    @Override
    public QuantityService getQuantityService()
    {
        return quantityService;
    }

}
