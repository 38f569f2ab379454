/*
 * Unchecked exception type that can be thrown without declaring it, with the usual message and
 * cause constructors.
 */
package com.sellenia.sitesurvey.project;

public class EsxModelException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public EsxModelException() {
  }

  public EsxModelException(String message, Throwable cause) {
    super(message, cause);
  }

  public EsxModelException(String message) {
    super(message);
  }

  public EsxModelException(Throwable cause) {
    super(cause);
  }

}
