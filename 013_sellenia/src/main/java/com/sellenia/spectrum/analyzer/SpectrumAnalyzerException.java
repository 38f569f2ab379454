package com.sellenia.spectrum.analyzer;

/**
 * SpectrumAnalyzerException is an common class that groups all exceptions that
 * might occur in the spectrum analyzer logic.
 */
public class SpectrumAnalyzerException extends RuntimeException {

   /**
    * Kept fixed so serialized instances stay readable. Changing it makes previously serialized
    * exceptions fail to deserialize.
    */
   private static final long serialVersionUID = -7660758256955717388L;

   /**
    * Creates a new SpectrumAnalyzerException with null as its detail message.
    */
   public SpectrumAnalyzerException() {
      // No cause is set here, so initCause() may still be called once later. Constructors taking a
      // cause forbid that.
      super();
   }

   /**
    * Constructs a new SpectrumAnalyzerException with the specified detail
    * message.
    *
    * @param message
    *           the detail message. The detail message is saved for later
    *           retrieval by the {@link #getMessage()} method.
    */
   public SpectrumAnalyzerException(String message) {
      super(message);
   }

   /**
    * Creates a new SpectrumAnalyzerException with the specified cause and a
    * detail message of <code>(cause==null ? null : cause.toString())</code>
    * (which typically contains the class and detail message of cause).
    *
    * @param cause
    *           the cause (which is saved for later retrieval by the
    *           {@link #getCause()} method). (A null value is permitted, and
    *           indicates that the cause is nonexistent or unknown.)
    */
   public SpectrumAnalyzerException(Throwable cause) {
      // Passing a cause fixes it for good, and a later initCause() call throws
      // IllegalStateException.
      super(cause);
   }

   /**
    * Creates a new SpectrumAnalyzerException with the specified detail message
    * and cause.
    *
    * @param message
    *           the detail message. The detail message is saved for later
    *           retrieval by the {@link #getMessage()} method.
    * @param cause
    *           the cause (which is saved for later retrieval by the
    *           {@link #getCause()} method). (A null value is permitted, and
    *           indicates that the cause is nonexistent or unknown.)
    */
   public SpectrumAnalyzerException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructs a new SpectrumAnalyzerException with the specified detail
    * message, cause, suppression enabled or disabled, and writable stack trace
    * enabled or disabled.
    *
    * @param message
    *           the detail message.
    * @param cause
    *           the cause. (A {@code null} value is permitted, and indicates that
    *           the cause is nonexistent or unknown.)
    * @param enableSuppression
    *           whether or not suppression is enabled or disabled
    * @param writableStackTrace
    *           whether or not the stack trace should be writable
    */
   public SpectrumAnalyzerException(String message, Throwable cause, boolean enableSuppression,
         boolean writableStackTrace) {
      // With suppression disabled, addSuppressed() has no effect. With a non-writable stack trace,
      // none is captured, and setStackTrace() is ignored.
      super(message, cause, enableSuppression, writableStackTrace);
   }

}
