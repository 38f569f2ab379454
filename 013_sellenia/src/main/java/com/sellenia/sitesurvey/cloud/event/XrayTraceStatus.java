/*
 * Maps the two trace statuses to their text values and back; toString gives the same text as
 * getValue.
 */
package com.sellenia.sitesurvey.cloud.event;

public enum XrayTraceStatus
{
    
    SUCCESS("success"),
    FAIL("fail");
    
    private String value;

    XrayTraceStatus(String value)
    {
        this.value = value;
    }
    
    public String getValue()
    {
        return value;
    }
    
    @Override
    public String toString()
    {
        return String.valueOf(value);
    }

    public static XrayTraceStatus fromValue(String text)
    {
        for (XrayTraceStatus b : XrayTraceStatus.values())
        {
            if (String.valueOf(b.value).equals(text))
            {
                return b;
            }
        }
        // Text that matches no value, including null, gives null rather than an exception.
        return null;
    }
}
