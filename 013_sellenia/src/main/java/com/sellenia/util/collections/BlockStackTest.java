/*
 * Self-check for BlockStack, run from main. It pushes 1 to 10000 and, after every push, walks the
 * stack with one reused Browser, expecting values from the newest down to 1. It then pops them
 * back and walks again after each pop. With the default block size of 50, the walks cross many
 * block boundaries, including a top block that pop has just emptied.
 */
package com.sellenia.util.collections;

public class BlockStackTest
{
    public static void main(String[] argv)
    {
        BlockStack stack = new BlockStack();
        // One Browser is reinitialised with init before each walk rather than created anew.
        BlockStack.Browser browser = new BlockStack.Browser();
        
        Integer val;
        int expected;
        
        // Push phase
        for (int i = 1; i <= 10000; i++) {
            stack.push(new Integer(i));
            
            if (stack.size() != i) {
                System.err.println("Wrong size: " + stack.size() + " " + i);
                return;
            }

            browser.init(stack);
            expected = i;
            while (browser.hasNext()) {
                val = (Integer) browser.next();
                if (val.intValue() != expected) {
                    System.err.println("Wrong value: " + val + " " + expected);
                    return;
                }
                expected--;
            }
            
            // expected reaches 0 only if the walk returned exactly i values, so a walk that stops
            // early is caught here.
            if (expected != 0) {
                System.err.println("Not all iterated: " + expected);
                return;
            }
        }
        
        for (int i = 10000; i > 0; i--) {
            val = (Integer) stack.pop();

            System.err.println("POP " + val);
            
            if (val.intValue() != i)
                System.err.println("Pop failed: " + val + " " + i);
            
            browser.init(stack);
            // After popping i the stack holds i-1 down to 1; on the last pass it is empty, so
            // expected starts and must stay at 0.
            expected = i-1;
            while (browser.hasNext()) {
                val = (Integer) browser.next();
                if (val.intValue() != expected) {
                    System.err.println("Wrong value: " + val + " " + expected);
                    return;
                }
                expected--;
            }
            
            if (expected != 0) {
                System.err.println("Not all iterated: " + expected);
                return;
            }
        }
        
        System.err.println("Kaikki okke!");
    }
}
