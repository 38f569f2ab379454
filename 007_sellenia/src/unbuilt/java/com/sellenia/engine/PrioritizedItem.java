package com.sellenia.engine;

/**
 * Named item ordered by its int priority, which defaults to 1.
 */
public abstract class PrioritizedItem
    implements Prioritized
{
    String name;
    int priority = 1;

    public void setPriority(int newPriority)
    {
        priority = newPriority;
    }

    public int getPriority()
    {
        return priority;
    }

    /**
     * Orders by ascending priority: an item of priority 3 compared with one of 1 gives 1, and
     * equal priorities give 0. A non-Prioritized argument throws ClassCastException.
     */
    public int compareTo(Object obj)
    {
        Prioritized other = (Prioritized)obj;
        if (other.getPriority() < getPriority())
        {
            return 1;
        }
        if (other.getPriority() == getPriority())
        {
            return 0;
        }
        else
        {
            return -1;
        }
    }
}
