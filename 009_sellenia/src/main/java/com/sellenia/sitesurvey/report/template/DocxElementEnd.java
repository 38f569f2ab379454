/*
 * End marker placed after a closed element; it wraps no content, so its cleanup does nothing.
 */
package com.sellenia.sitesurvey.report.template;

public class DocxElementEnd extends DocxElement {

    public DocxElementEnd() {
        super(DocxElementType.END);
    }

    @Override
    public String toString() {
        return "[END]"; //$NON-NLS-1$
    }

    @Override
    public void cleanup() {
        // nothing to do
    }

}
