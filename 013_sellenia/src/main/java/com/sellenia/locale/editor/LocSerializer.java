/*
 * Converts a LocContext to and from its XML language file, using the JDK DOM parser and
 * transformer. load builds LocString and LocTranslation objects from each string element and adds
 * them to a new context. store builds a fresh DOM tree from the context and writes it over the
 * file. A tag list is kept in one comma-separated attribute, and a translation without a state
 * attribute is read back as FUZZY.
 */
package com.sellenia.locale.editor;

import com.sellenia.locale.LocContext;
import com.sellenia.locale.LocState;
import com.sellenia.locale.LocString;
import com.sellenia.locale.LocTag;
import com.sellenia.locale.LocTranslation;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the language file of a context:
 *
 * <pre>
 * &lt;context name="ui"&gt;
 *   &lt;string key="Dialog.Ok" tags="SHORT"&gt;
 *     &lt;translation locale="en" state="TRANSLATED"&gt;OK&lt;/translation&gt;
 *   &lt;/string&gt;
 * &lt;/context&gt;
 * </pre>
 */
public final class LocSerializer {

    /**
     * load and store both use these element and attribute names, so renaming one changes the file
     * format in both directions.
     */
    private static final String CONTEXT = "context";
    private static final String NAME = "name";
    private static final String STRING = "string";
    private static final String KEY = "key";
    private static final String TAGS = "tags";
    private static final String TRANSLATION = "translation";
    private static final String LOCALE = "locale";
    private static final String STATE = "state";

    private LocSerializer() {
    }

    /**
     * The context held in the file; a file that does not exist yet gives an empty context. A file
     * that cannot be read throws IllegalArgumentException.
     */
    public static LocContext load(String contextName, File file) {
        // The context name comes from the caller; the file's name attribute is not read.
        LocContext context = new LocContext(contextName);
        if (!file.exists()) {
            return context;
        }
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Rejects any document that contains a DOCTYPE declaration, so no DTD or external
            // entity is processed.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(file);
        } catch (Exception e) {
            // Parse and I/O failures end up here; a bad tag or state name is thrown later by
            // valueOf, outside this wrapping.
            throw new IllegalArgumentException("Cannot read language file " + file, e);
        }
        // getElementsByTagName searches all descendants, not only the direct children of the root.
        NodeList stringElements = document.getDocumentElement().getElementsByTagName(STRING);
        for (int i = 0; i < stringElements.getLength(); i++) {
            Element stringElement = (Element) stringElements.item(i);
            LocString string = new LocString();
            string.setKey(stringElement.getAttribute(KEY));
            String tags = stringElement.getAttribute(TAGS);
            // In DOM a missing attribute reads as the empty string, so a string without a tags
            // attribute gets no tags.
            if (!tags.isEmpty()) {
                for (String tag : tags.split(",")) {
                    string.addTag(LocTag.valueOf(tag.trim()));
                }
            }
            NodeList translationElements = stringElement.getElementsByTagName(TRANSLATION);
            for (int j = 0; j < translationElements.getLength(); j++) {
                Element translationElement = (Element) translationElements.item(j);
                LocTranslation translation = new LocTranslation();
                translation.setLocale(translationElement.getAttribute(LOCALE));
                translation.setValue(translationElement.getTextContent());
                String state = translationElement.getAttribute(STATE);
                // An absent state becomes FUZZY; any other text must match a LocState name
                // exactly, or valueOf throws.
                translation.setState(state.isEmpty() ? LocState.FUZZY : LocState.valueOf(state));
                // A second translation for the same locale replaces the first.
                string.addTranslation(translation);
            }
            // A repeated key replaces the earlier string in the context.
            context.addString(string);
        }
        return context;
    }

    public static void store(LocContext context, File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document document = factory.newDocumentBuilder().newDocument();
        Element root = document.createElement(CONTEXT);
        root.setAttribute(NAME, context.getContext());
        document.appendChild(root);
        for (LocString string : context.getStrings()) {
            Element stringElement = document.createElement(STRING);
            stringElement.setAttribute(KEY, string.getKey());
            // An empty tag set writes no attribute, and load reads that back as no tags.
            if (!string.getTags().isEmpty()) {
                // Arrays.toString gives "[SHORT, ASSEMBLED]"; cutting off the brackets and
                // removing the spaces leaves "SHORT,ASSEMBLED", the form that load splits.
                String tags = Arrays.toString(string.getTags().toArray());
                stringElement.setAttribute(TAGS, tags.substring(1, tags.length() - 1).replace(" ", ""));
            }
            for (LocTranslation translation : string.getTranslations()) {
                Element translationElement = document.createElement(TRANSLATION);
                translationElement.setAttribute(LOCALE, translation.getLocale());
                translationElement.setAttribute(STATE, translation.getState().name());
                translationElement.setTextContent(translation.getValue());
                stringElement.appendChild(translationElement);
            }
            root.appendChild(stringElement);
        }
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Writes UTF-8 with indentation and replaces any existing content of the file.
        transformer.transform(new DOMSource(document), new StreamResult(file));
    }
}
