/*
 * Checked exception with no message or fields of its own, extending Exception.
 */
package com.sellenia.engine;

public class AnalysisException extends Exception {
}
