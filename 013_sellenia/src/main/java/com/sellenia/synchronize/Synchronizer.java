package com.sellenia.synchronize;

/**
 * Collects components that want to be notified when a (possibly nested)
 * synchronized block ends, so that updates can be done at once at the end of
 * the block.
 * <p>
 * Every component is called only once per block.
 */

public interface Synchronizer {
    /**
     * Used to make object looking up easier.
     */
    public static final String ROLE = Synchronizer.class.getName();

    /**
     * A new block starts. You can have nested blocks, i.e. you can invoke this
     * method several times (as long as you call
     * {@link #endSynchronizedBlock()} appropriately, of course).
     * 
     * @return The level of the new block.
     */
    public int beginSynchronizedBlock();

    /**
     * The current block ends.
     * {@link Synchronized#synchronizedBlockEnded(Synchronizer, int)} will be
     * scheduled for registered components.
     * 
     * @return The level of the ended block.
     */
    public int endSynchronizedBlock();

    /**
     * Returns the current block level.
     */
    public int getCurrentBlockLevel();

    /**
     * Marks a callback to be called when the outermost block ends. Does nothing
     * if we are not within a block.
     * 
     * @return <code>true</code> if callback will be scheduled.
     */
    public boolean notifyWhenOutermostBlockEnds(Synchronized component);

    /**
     * Marks a callback to be called when the current block ends. Does nothing if
     * we are not within a block.
     * 
     * @return <code>true</code> if callback will be scheduled.
     */
    public boolean notifyWhenCurrentBlockEnds(Synchronized component);

    /**
     * Marks a callback to be called when a given block ends.
     */
    public void notifyWhenBlockEnds(Synchronized component, int blockLevel);
}
