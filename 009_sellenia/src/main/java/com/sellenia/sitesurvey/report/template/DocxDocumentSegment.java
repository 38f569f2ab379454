/*
 * Records a document as a tree of start entries with end markers, built by paired
 * startElement/endElement calls while topElement tracks the open element. Each closed element gets
 * a DocxElementEnd right after it at the same level, so start(A), start(B), end, end leave base
 * [A, END] and A's children [B, END]. rollbackElement takes back the last start instead of closing
 * it.
 */
package com.sellenia.sitesurvey.report.template;

import java.util.ArrayList;
import java.util.List;

public class DocxDocumentSegment extends DocxSegment {

    /**
     * Top-level entries; getBaseElements returns this list itself, not a copy.
     */
    private final List<DocxElement> baseElements = new ArrayList<DocxElement>();
    
    private DocxElementStart topElement = null;

    public DocxDocumentSegment() {
        super(DocxSegmentType.DOCUMENT);
    }
    
    public void startAndEndElement(Object element) {
        startElement(element);
        endElement();
    }

    public void startElement(Object element) {
        DocxElementStart start;
        if (topElement == null) {
            start = new DocxElementStart(element, null);
            baseElements.add(start);
        } else {
            start = new DocxElementStart(element, topElement);
            topElement.getChildren().add(start);
        }
        topElement = start;
    }

    /**
     * Pops first, then appends the end marker at the parent level; with nothing open, the marker
     * goes to the base list.
     */
    public void endElement() {
        final DocxElementEnd end = new DocxElementEnd();
        if (topElement != null) {
            topElement = topElement.getParent();
        }
        if (topElement == null) {
            baseElements.add(end);
        } else {
            topElement.getChildren().add(end);
        }
    }

    /**
     * After start(A), start(B), a rollback pops back to A and removes B, the last child of A; it
     * removes whatever entry is last at that level.
     */
    public void rollbackElement() {
        if (topElement != null) {
            topElement = topElement.getParent();
        }
        if (topElement == null) {
            if (!baseElements.isEmpty()) {
                baseElements.remove(baseElements.size() - 1);
            }
        } else {
            if (!topElement.getChildren().isEmpty()) {
                topElement.getChildren().remove(topElement.getChildren().size() - 1);
            }
        }
    }

    public List<DocxElement> getBaseElements() {
        return baseElements;
    }

    @Override
    public void cleanup() {
        for (DocxElement element : baseElements) {
            element.cleanup();
        }
    }

}
