package com.sellenia.util.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
   Resizing stack that does not do memory roundtrips for every push/pop.
 */
public class BlockStack
{
    /**
     * Default block size. User can set other block size with
     * BlockStack(...) constructor.
     */
    int blockSize = 50;
    
    /**
     * A fixed-size array of items. Only slots below count are in use.
     */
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

        boolean push(Object item)
        {
            if (count < items.length) {
                items[count++] = item;
                return true;
            }
            else
                return false;
        }
        
        /**
         * Returns null on an empty block, which the stack reads as a signal to move down one
         * block. The slot is cleared so the block no longer holds the popped object.
         */
        Object pop()
        {
            Object item = null;
            if (count > 0) {
                count--;
                item = items[count];
                items[count] = null;
            }
            
            return item;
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
        public Browser(BlockStack blockStack)
        {
            this.init(blockStack);
        }

        /**
         * Iterates from the top of the stack down, newest item first. The top block may be empty
         * after a pop has drained it, so one empty block is skipped here.
         */
        public void init(BlockStack blockStack)
        {
            block = blockStack.topBlock;
            if (block != null) {
                pos = block.count;
                if (pos == 0) {
                    block = block.next;
                    if (block != null)
                        pos = block.count;
                }
            }
            else
                pos = 0;
        }

        public boolean hasNext() {
            return block != null;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public Object next()
        {
            if (block == null)
                throw new NoSuchElementException();
            // pos counts down. When it reaches zero the item just read was the block's first, so
            // the Browser moves to the next block.
            pos--;
            Object item = block.items[pos];
            if (pos == 0) {
                block = block.getNextBlock();
                if (block != null)
                    pos = block.count;
            }
            return item;
        }
    }
    
    /**
     * The newest block is first. Each block links to the block pushed before it.
     */
    private Block topBlock = null;
    private int size = 0;
    
    public BlockStack()
    {
    }
    
    public BlockStack(int blockSize)
    {
        this.blockSize = blockSize;
    }

    public int size()
    {
        return size;
    }
    
    public void push(Object item)
    {
        // The new block goes in front of the old top, so the chain always runs from newest to
        // oldest.
        if (topBlock == null || topBlock.push(item) == false) {
            // No top block or top block is full. Create block
            // with this item and put it to the stack
            topBlock = new Block(blockSize, topBlock);
            topBlock.push(item);
        }
        
        size++;
    }
    
    public Object pop()
    {
        Object item;
        
        if (size == 0)
            return null;
        else {
            item = topBlock.pop();

            // A drained top block stays in place until the next pop reaches it. Because size > 0,
            // the block below it must hold the item being popped.
            if (item == null) {
                // Returned null. It means that top block is empty
                topBlock = topBlock.getNextBlock();
                item = topBlock.pop();
            }
        }
        
        size--;
        
        return item;
    }
    
    /**
     * Puts this stack's items above anotherStack's by linking this chain's bottom to its topmost
     * non-empty block.
     * Finding the bottom takes one step per block. This stack is left empty.
     */
    public void moveAll(BlockStack anotherStack)
    {
        if (size > 0) {
            if (anotherStack.size > 0) {
                Block bottom = topBlock;
                while (bottom.next != null)
                    bottom = bottom.next;
                bottom.next = anotherStack.topBlock.count > 0
                    ? anotherStack.topBlock : anotherStack.topBlock.next;
            }
            
            anotherStack.size += size;
            anotherStack.topBlock = topBlock;
            
            topBlock = null;
            size = 0;
        }
    }
    
    public void clear()
    {
        topBlock = null;
        size = 0;
    }
    
    public Iterator iterator()
    {
        return new Browser(this);
    }

}
