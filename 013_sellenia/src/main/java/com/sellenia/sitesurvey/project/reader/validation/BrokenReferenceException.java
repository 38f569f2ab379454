/*
 * Validation error saying that a value selected by one XPath node set has no match in another. It
 * keeps both query strings and the missing value, and builds its message from them.
 */
package com.sellenia.sitesurvey.project.reader.validation;

import com.sellenia.xml.ValidationException;

public class BrokenReferenceException extends ValidationException {
  private final String referrer;
  private final String referred;
  private final String missingIdentifier;

  public BrokenReferenceException(String referrer, String referred, String missingIdentifier) {
    super("broken reference. node set " + referrer +  
        " contains value " + missingIdentifier + 
        " but that is not found in " + referred);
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
   * Returns the missing attribute value itself, not an element.
   */
  public String getMissingElement() {
    return missingIdentifier;
  }
  
}
