package com.sellenia.accesspoint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file whose streams are meant to be opened inside withLock, which runs an action while the lock
 * is held.
 */
public interface LockableFile {
    InputStream openInputStream() throws IOException;
    OutputStream openOutputStream() throws IOException;

    void withLock(LockedAction action) throws IOException;
}
