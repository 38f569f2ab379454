/*
 * Optionally records the call stack at construction and later formats it as indented "at" lines,
 * returning an empty string if nothing was recorded.
 */
package com.sellenia.commons.debug;

public class StackTraceUtil
{
    private StackTraceElement[] trace;

    public StackTraceUtil(final boolean takeStack)
    {
        if (takeStack)
            storeStackTrace();
    }

    private void storeStackTrace()
    {
        try
        {
            throw new Exception();
        }
        catch (Exception e)
        {
            this.trace = e.getStackTrace();
        }
    }

    public String format()
    {
        if (trace == null)
            return "";

        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        // Index 0 is storeStackTrace and index 1 is the constructor, so the output begins with
        // whoever created this object.
        for (int i = 2; i < trace.length; i++)
        {
            builder.append("\tat ");
            builder.append(trace[i]);
            builder.append("\n");
        }
        return builder.toString();
    }
}
