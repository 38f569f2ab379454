/*
 * A java.text.Format that only writes a Channel's number; parsing is not supported.
 */
package com.sellenia.wifi;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class ChannelFormat extends Format {

    private static final long serialVersionUID = 4457608144988390556L;

    public static final Format INSTANCE = new ChannelFormat();

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        // Any object that is not a Channel throws ClassCastException.
        Channel channel = (Channel)obj;
        toAppendTo.append(channel.getNumber());
        return toAppendTo;
    }

    public Object parseObject(String source, ParsePosition pos) {
        throw new UnsupportedOperationException();
    }

}
