/*
 * Base of the segment tree entries: fixes START or END at construction and leaves cleanup to
 * subclasses.
 */
package com.sellenia.sitesurvey.report.template;

public abstract class DocxElement {

    private final DocxElementType type;

    public DocxElement(DocxElementType type) {
        this.type = type;
    }

    public DocxElementType getType() {
        return type;
    }

    public abstract void cleanup(); 

}
