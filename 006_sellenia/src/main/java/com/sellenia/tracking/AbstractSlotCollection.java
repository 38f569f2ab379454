/*
 * Holds one SlotData per element of the ParticleStore and serves them through ModelInput.
 * recalculate() makes three full passes in a fixed order. First it clears every slot. Then it
 * calls assignIndices on each slot, passing a running count; each slot's return value becomes the
 * count for the next slot, and the last one is getWidth(). Finally it does the same with
 * reindexFrom and a running sum, which becomes getHeight().
 */
package com.sellenia.tracking;

public abstract class AbstractSlotCollection
implements ModelInput {
    protected SlotData[] slotArray;
    protected ParticleStore environment;
    private int totalCount = 0;
    private int totalSum = 0;
    
    public AbstractSlotCollection(ParticleStore locator) {
        this.environment = locator;
        // One entry per store element; the array stays full of nulls until a subclass fills it,
        // and recalculate() needs every entry set.
        slotArray = new SlotData[environment.getSize()];
    }
    
    @Override
    public ParticleStore getModel() {
        return environment;
    }
    
    @Override
    public SlotData getEntry(int index) {
        return slotArray[index];
    }
    
    @Override
    public int getWidth() {
        return totalCount;
    }
    
    @Override
    public int getHeight() {
        return totalSum;
    }
    
    protected void recalculate() {
        totalCount = 0;
        totalSum = 0;
        for (int i = 0; i < slotArray.length; i++) {
            // Every slot is cleared before any indices are handed out, so no slot keeps numbering
            // from an earlier run.
            slotArray[i].clearSlots();
        }

        for (int i = 0; i < slotArray.length; i++) {
            totalCount = slotArray[i].assignIndices(totalCount);
        }

        for (int i = 0; i < slotArray.length; i++) {
            totalSum = slotArray[i].reindexFrom(totalSum);
        }
    }
}
