/*
 * Append-only list that keeps its elements in a singly linked chain of fixed-size arrays, so
 * growing never copies earlier elements. add fills the last block and links a fresh one when it is
 * full. moveAll splices the whole chain onto another list in constant time. Browser walks the
 * chain from the first block in insertion order.
 */
package com.sellenia.util.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class BlockList<T>
{
    /**
     * Default block size. User can set other block size with
     * BlockList(...) constructor.
     */
    int blockSize = 64;
    
    static class Block
    {
        Object[] items;
        int count = 0;
        
        Block next = null;
        
        Block(int size, Block nextBlock)
        {
            items = new Object[size];
            count = 0;
            next = nextBlock;
        }

        /**
         * Returns false instead of growing when the array is full; that is how BlockList.add knows
         * to link a new block.
         */
        boolean add(Object item)
        {
            if (count < items.length) {
                items[count++] = item;
                return true;
            }
            else
                return false;
        }
        
        public Block getNextBlock()
        {
            return next;
        }
    }
    
    public static class Browser implements Iterator
    {
        Block block;
        int pos;

        public Browser() { }
        public Browser(BlockList blockStack)
        {
            this.init(blockStack);
        }

        public void init(BlockList blockStack)
        {
            block = blockStack.firstBlock;
            pos = 0;
        }

        public boolean hasNext() {
            return block != null;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        /**
         * Reads each block only up to its count, so a partly filled block in mid-chain, left there
         * by moveAll, is still read correctly. Example, block size 2 with three items: pos 0 and 1
         * in the first block, then pos 0 in the second, after which block becomes null and hasNext
         * turns false.
         */
        public Object next()
        {
            if (block == null)
                throw new NoSuchElementException();
            Object item = block.items[pos];
            pos++;
            if (pos == block.count) {
                block = block.getNextBlock();
                if (block != null)
                    pos = 0;
            }
            return item;
        }
    }
    
    private Block firstBlock = null;
    private Block lastBlock = null;
    private int size = 0;
    
    public BlockList()
    {
    }
    
    public BlockList(int blockSize)
    {
        this.blockSize = blockSize;
    }

    public int size()
    {
        return size;
    }
    
    public void add(T item)
    {
        // On the first add the new block is both first and last, and an empty block always accepts
        // the item.
        if (lastBlock == null) {
            lastBlock = new Block(blockSize, null);
            firstBlock = lastBlock;
            lastBlock.add(item);
        }
        else if (lastBlock.add(item) == false) {
            Block newBlock = new Block(blockSize, null);
            lastBlock.next = newBlock;
            lastBlock = newBlock;
            lastBlock.add(item);
        }
        
        size++;
    }
    
    public void moveAll(BlockList targetList)
    {
        if (size > 0) {
            if (targetList.size > 0) {
                // The target's old last block may stay partly filled, because later adds to the
                // target go to this list's last block.
                targetList.lastBlock.next = firstBlock;
                targetList.lastBlock = lastBlock;
            }
            else {
                targetList.firstBlock = firstBlock;
                targetList.lastBlock = lastBlock;
            }
            
            targetList.size += size;
            
            firstBlock = null;
            lastBlock = null;
            size = 0;
        }
    }
    
    public void clear()
    {
        firstBlock = null;
        lastBlock = null;
        size = 0;
    }
    
    public Iterator iterator()
    {
        return new BlockList.Browser(this);
    }
}
