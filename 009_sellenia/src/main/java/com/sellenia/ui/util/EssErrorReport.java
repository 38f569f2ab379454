/*
 * Turns a Throwable into a short numeric error code and pairs it with a detail text for display.
 * The constructor classifies the throwable through a chain of instanceof checks, takes the
 * matching ERROR_CODE constant and stores only its rendered code string next to the details. After
 * construction both values are read-only.
 */
package com.sellenia.ui.util;

import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;

import javax.naming.OperationNotSupportedException;

public class EssErrorReport {

    private final String errorCode;
    private final String errorDetails;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    /**
     * errorDetails is stored as given. Only the throwable's code string is kept, and the throwable
     * itself is not retained.
     */
    public EssErrorReport(Throwable t, String errorDetails) {
        this.errorCode = getErrorCode(t).getErrorCode();
        this.errorDetails = errorDetails;
    }

    /**
     * Checks run top to bottom and the first match wins, so a subclass gets its own code only when
     * its check comes before its superclass's, as ArrayIndexOutOfBoundsException does before
     * IndexOutOfBoundsException. A null throwable fails every instanceof test and yields OTHER, as
     * does any type not listed.
     */
    private ERROR_CODE getErrorCode(Throwable t) {
        if (t instanceof ArithmeticException) {
            return ERROR_CODE.ARITHMETIC_EXCEPTION;
        }
        if (t instanceof ArrayIndexOutOfBoundsException ) {
            return ERROR_CODE.ARRAY_INDEX_OUT_OF_BOUNDS_EXCEPTION;
        }
        if (t instanceof ArrayStoreException) {
            return ERROR_CODE.ARRAY_STORE_EXCEPTION;
        }
        if (t instanceof ClassCastException) {
            return ERROR_CODE.CLASS_CAST_EXCEPTION;
        }
        if (t instanceof IllegalArgumentException) {
            return ERROR_CODE.ILLEGAL_ARGUMENT_EXCEPTION;
        }
        if (t instanceof IllegalMonitorStateException) {
            return ERROR_CODE.ILLEGAL_MONITOR_STATE_EXCEPTION;
        }
        if (t instanceof IllegalStateException) {
            return ERROR_CODE.ILLEGAL_STATE_EXCEPTION;
        }
        if (t instanceof IllegalThreadStateException) {
            return ERROR_CODE.ILLEGAL_THREAD_STATE_EXCEPTION;
        }
        if (t instanceof IndexOutOfBoundsException) {
            return ERROR_CODE.INDEX_OUT_OF_BOUNDS_EXCEPTION;
        }
        if (t instanceof NegativeArraySizeException) {
            return ERROR_CODE.NEGATIVE_ARRAY_SIZE_EXCEPTION;
        }
        if (t instanceof NullPointerException) {
            return ERROR_CODE.NULL_POINTER_EXCEPTION;
        }
        if (t instanceof NumberFormatException) {
            return ERROR_CODE.NUMBER_FORMAT_EXCEPTION;
        }
        if (t instanceof SecurityException) {
            return ERROR_CODE.SECURITY_EXCEPTION;
        }
        if (t instanceof StringIndexOutOfBoundsException) {
            return ERROR_CODE.STRING_INDEX_OUT_OF_BOUNDS;
        }
        if (t instanceof OperationNotSupportedException) {
            return ERROR_CODE.UNSUPPORTED_OPERATION_EXCEPTION;
        }
        if (t instanceof TemplateBuilderException) {
            return ERROR_CODE.TEMPLATE_BUILDER_EXCEPTION;
        }
        return ERROR_CODE.OTHER;
    }

    /**
     * The order of the constants matters, because each code string is derived from the constant's
     * position.
     */
    public enum ERROR_CODE {

        ARITHMETIC_EXCEPTION,
        ARRAY_INDEX_OUT_OF_BOUNDS_EXCEPTION,
        ARRAY_STORE_EXCEPTION,
        CLASS_CAST_EXCEPTION,
        ILLEGAL_ARGUMENT_EXCEPTION,
        ILLEGAL_MONITOR_STATE_EXCEPTION,
        ILLEGAL_STATE_EXCEPTION,
        ILLEGAL_THREAD_STATE_EXCEPTION,
        INDEX_OUT_OF_BOUNDS_EXCEPTION,
        NEGATIVE_ARRAY_SIZE_EXCEPTION,
        NULL_POINTER_EXCEPTION ,
        NUMBER_FORMAT_EXCEPTION ,
        SECURITY_EXCEPTION ,
        STRING_INDEX_OUT_OF_BOUNDS,
        UNSUPPORTED_OPERATION_EXCEPTION,
        TEMPLATE_BUILDER_EXCEPTION,
        OTHER;

        private static final String PREFIX = "(#";

        /**
         * The code is built from the ordinal: ARITHMETIC_EXCEPTION renders as "(#0)",
         * TEMPLATE_BUILDER_EXCEPTION as "(#15)" and OTHER as "(#16)". Inserting or reordering
         * constants therefore changes the codes shown for existing error types.
         */
        private final String CODE = PREFIX + this.ordinal() + ")";

        public String getErrorCode() {
            return CODE;
        }
    }
}
