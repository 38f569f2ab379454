/*
 * Holds a benchmark's name and turns any benchmark into XML text. toXml wraps the element that the
 * subclass builds in createBenchmarkElement in a XOM Document, and toString serializes that
 * document as indented UTF-8. Subclasses start their element from createElem, which sets a name
 * attribute and a duration attribute, the duration being the subclass's duration() converted to
 * milliseconds through TimeUtil.
 */
package com.sellenia.sitesurvey.util.benchmark;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.sitesurvey.time.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Serializer;

public abstract class AbstractBenchmark implements Benchmark {

    private final String name;

    @SuppressWarnings("WeakerAccess")
    public AbstractBenchmark(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Document toXml() {
        return new Document(createBenchmarkElement());
    }

    @Override
    public String toString() {
        try {
            String enc = "UTF-8";
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            Serializer serializer = new Serializer(os, enc);
            // Each nesting level is indented two spaces, so a group's children show under their
            // parent.
            serializer.setIndent(2);
            try {
                serializer.write(toXml());
            } catch (IOException e) {
                // should not happen
                throw new ProgrammingError();
            }
            // The bytes are decoded with the same encoding the serializer wrote, so non-ASCII
            // names come back intact.
            return new String(os.toByteArray(), enc);

        } catch (UnsupportedEncodingException e) {
            // should not happen
            throw new ProgrammingError();
        }
    }

    protected long durationInMilliseconds() {
        return TimeUtil.millisecondsFrom(duration());
    }

    protected Attribute durationAttribute() {
        return new Attribute("duration", String.valueOf(durationInMilliseconds()));
    }

    /**
     * The element is named "benchmark" for groups and tasks alike; a group tells itself apart only
     * by having child elements.
     */
    @SuppressWarnings("WeakerAccess")
    protected Element createElem() {
        Element elem = new Element("benchmark");
        elem.addAttribute(new Attribute("name", getName()));
        elem.addAttribute(durationAttribute());
        return elem;
    }
}
