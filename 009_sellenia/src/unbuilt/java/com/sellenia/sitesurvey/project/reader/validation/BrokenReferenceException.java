/*
 * Carries the two XPath queries of a failed reference check and the referring value that had no
 * match, with a message naming all three. XmlReferenceChecker lowercases that value before passing
 * it in.
 */
package com.sellenia.sitesurvey.project.reader.validation;

public class BrokenReferenceException extends ValidationException {
    private final String referrer;
    private final String referred;
    private final String missingIdentifier;

    public BrokenReferenceException(String referrer, String referred, String missingIdentifier) {
        super("broken reference. node set " + referrer + " contains value " + missingIdentifier + " but that is not found in " + referred);
        this.referrer = referrer;
        this.referred = referred;
        this.missingIdentifier = missingIdentifier;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getReferred() {
        return referred;
    }

    /**
     * Returns the missing identifier string, not an element node.
     */
    public String getMissingElement() {
        return missingIdentifier;
    }
}
