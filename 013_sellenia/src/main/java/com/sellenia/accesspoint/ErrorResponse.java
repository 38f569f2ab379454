/*
 * Error body read by Gson, holding its entries under the key errorMessageList.
 */
package com.sellenia.accesspoint;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrorResponse {

    @SerializedName("errorMessageList") private List<ErrorEntry> errorMessages;

    public List<ErrorEntry> getErrorMessages() {
        return errorMessages;
    }

    /**
     * Throws when the list is empty, and also when the key was absent so the list is null.
     */
    public ErrorEntry getFirstError() {
        return errorMessages.get(0);
    }
}
