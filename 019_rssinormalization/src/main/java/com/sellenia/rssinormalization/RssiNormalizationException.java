/*
 * Checked exception for failures while reading or validating a normalization file, built with or
 * without a message and an underlying cause.
 */
package com.sellenia.rssinormalization;

public class RssiNormalizationException extends Exception {

     public RssiNormalizationException() {
     }

     public RssiNormalizationException(String message) {
         super(message);
     }

     public RssiNormalizationException(Throwable t) {
         super(t);
     }

     public RssiNormalizationException(String message, Throwable t) {
         super(message, t);
     }

     private static final long serialVersionUID = 1L;

}
