package com.sellenia.accesspoint;

/**
 * A scan device's storage refused or failed a storage command (rename, delete, free space check).
 */
public class StorageException extends Exception {

    private static final long serialVersionUID = 1L;

    public StorageException(String message) {
        super(message);
    }
}
