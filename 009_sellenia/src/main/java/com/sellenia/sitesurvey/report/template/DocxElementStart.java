/*
 * Tree node wrapping one document object, its parent and its ordered children, which mix nested
 * starts and end markers. cleanup walks the subtree and empties the content list of each wrapped
 * object that is a docx4j ContentAccessor.
 */
package com.sellenia.sitesurvey.report.template;

import java.util.ArrayList;
import java.util.List;

import org.docx4j.wml.ContentAccessor;
import org.docx4j.wml.Text;

public class DocxElementStart extends DocxElement {

    /**
     * May be null; toString then prints like an end marker, and cleanup stops at this node.
     */
    private final Object element;

    private final List<DocxElement> children = new ArrayList<DocxElement>();

    private final DocxElementStart parent;

    public DocxElementStart(Object element, DocxElementStart parent) {
        super(DocxElementType.START);
        this.element = element;
        this.parent = parent;
    }

    public Object getElement() {
        return element;
    }

    public List<DocxElement> getChildren() {
        return children;
    }

    public DocxElementStart getParent() {
        return parent;
    }

    @Override
    public String toString() {
        if (element == null) {
            return "[END]";
        } else {
            if (element.getClass() == Text.class) {
                return Text.class.getSimpleName() + ": " + ((Text) element).getValue();
            }
            return element.getClass().getSimpleName();
        }
    }

    @Override
    public void cleanup() {
        cleanElementRecursive(this);
    }
    
    /**
     * A null element ends the descent, so entries beneath it are left untouched; end-marker
     * children are skipped because they wrap nothing.
     */
    private static void cleanElementRecursive(DocxElementStart start) {
        if (start.getElement() == null) {
            return;
        }
        if (start.getElement() instanceof ContentAccessor) {
            ((ContentAccessor) start.getElement()).getContent().clear();
        }
        for (DocxElement element : start.getChildren()) {
            if (element.getType() == DocxElementType.START) {
                cleanElementRecursive((DocxElementStart) element);
            }
        }
    }

}
