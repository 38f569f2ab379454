/*
 * Three outcomes of an activation attempt: success, input/output failure, refusal.
 */
package com.sellenia.accesspoint;

public enum ActivationStatus {

    SUCCESS,
    IO_ERROR,
    REJECTED
}
