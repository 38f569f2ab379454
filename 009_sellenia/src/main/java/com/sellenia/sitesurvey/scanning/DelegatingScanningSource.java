/*
 * Passes each pushed scanning on to every registered sink, in the order the sinks were added; a
 * sink added twice receives each scanning twice.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.sitesurvey.model.survey.scanning.Scanning;

import java.util.ArrayList;
import java.util.List;

public class DelegatingScanningSource implements ScanningSink
{

    private final List<ScanningSink> sinks;

    public DelegatingScanningSource()
    {
        this.sinks = new ArrayList<>();
    }

    @Override
    public void push(Scanning scanning)
    {
        for (ScanningSink sink : sinks)
        {
            sink.push(scanning);
        }
    }

    public void addSink(ScanningSink sink)
    {
        this.sinks.add(sink);
    }

    public void removeSink(ScanningSink sink)
    {
        // List.remove drops only the first matching registration, compared with equals, and does
        // nothing if the sink is absent.
        this.sinks.remove(sink);
    }
}
