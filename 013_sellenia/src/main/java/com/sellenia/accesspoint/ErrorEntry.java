/*
 * One entry of an error response: the raw code string, its description, and the code mapped
 * through ErrorCode2.fromCode.
 */
package com.sellenia.accesspoint;

import com.google.gson.annotations.SerializedName;

public class ErrorEntry {

    @SerializedName("errorCode") private String errorCode;
    @SerializedName("errorDescription") private String errorDescription;

    public String getErrorCode() {
        return errorCode;
    }

    public ErrorCode2 getKnownCode() {
       return ErrorCode2.fromCode(errorCode);
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
