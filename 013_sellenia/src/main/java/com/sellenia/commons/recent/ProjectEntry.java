/*
 * Base of the recently used project entries, saved as XML elements. toElement writes the element
 * and its type attribute, then lets the subclass add its own attributes. fromElement reads the
 * type back and builds a LocalProjectEntry for FILE or a RemoteProjectEntry for any other type.
 */
package com.sellenia.commons.recent;

import nu.xom.Attribute;
import nu.xom.Element;

import java.io.File;
import java.util.UUID;

/**
 * A recently used project, kept as a "project" element whose "type" attribute names where the
 * project is.
 */
public abstract class ProjectEntry {

    static final String ELEMENT = "project";
    static final String TYPE = "type";
    static final String PATH = "path";
    static final String ID = "id";
    static final String NAME = "name";

    private final ProjectEntryType type;

    protected ProjectEntry(ProjectEntryType type) {
        this.type = type;
    }

    public ProjectEntryType getType() {
        return type;
    }

    public Element toElement() {
        Element element = new Element(ELEMENT);
        // type.name() is the form that valueOf in fromElement expects, so the two stay paired.
        element.addAttribute(new Attribute(TYPE, type.name()));
        addAttributes(element);
        return element;
    }

    protected abstract void addAttributes(Element element);

    public static ProjectEntry fromElement(Element element) {
        // valueOf throws for an unknown type name, and it throws NullPointerException when the
        // attribute is missing.
        ProjectEntryType type = ProjectEntryType.valueOf(element.getAttributeValue(TYPE));
        if (type == ProjectEntryType.FILE) {
            return new LocalProjectEntry(new File(element.getAttributeValue(PATH)));
        }
        // Every type but FILE is read this way, so CLOUD and SIDEKICK both need the id and name
        // attributes. UUID.fromString throws on a malformed id.
        return new RemoteProjectEntry(type, UUID.fromString(element.getAttributeValue(ID)),
                element.getAttributeValue(NAME));
    }
}
