/*
 * Guards a file with two locks. A ReentrantLock covers threads in this process, and an OS file
 * lock on a sibling ".lock" file covers other processes. Only the outermost withLock call on a
 * thread takes and releases the file lock; nested calls just run their action. Streams can be
 * opened only by the thread that holds the lock.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.io.EmptyInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.concurrent.locks.ReentrantLock;

public class LockedFile implements LockableFile {
    private final File file;
    private final File lockFile;
    private final ReentrantLock lock = new ReentrantLock();
    private RandomAccessFile lockAccess = null;
    private FileLock fileLock = null;

    public LockedFile(File file) {
        this.file = file;
        // For example, data.json gets data.json.lock.
        this.lockFile = new File(file.getParentFile(), file.getName() + ".lock");
    }

    @Override
    public InputStream openInputStream() throws IOException {
        if (!lock.isHeldByCurrentThread()) {
            throw new RuntimeException("Not locked");
        }
        // A missing file reads as empty, so a read before the first write needs no special case.
        if (file.isFile()) {
            return new FileInputStream(file);
        } else {
            return EmptyInputStream.INSTANCE;
        }
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        if (!lock.isHeldByCurrentThread()) {
            throw new RuntimeException("Not locked");
        }
        // FileOutputStream truncates any existing content.
        return new FileOutputStream(file);
    }

    @Override
    public void withLock(LockedAction action) throws IOException {
        lock.lock();

        // A hold count of 1 means this is the outermost call. The shared lockAccess and fileLock
        // fields are changed only while the ReentrantLock is held.
        if (lock.getHoldCount() == 1) {
            try {
                lockAccess = new RandomAccessFile(lockFile, "rw");
                // Blocks until no other process holds the file lock.
                fileLock = lockAccess.getChannel().lock();
            } catch (Throwable x) {
                // Releases the thread lock before rethrowing, so a failed attempt leaves nothing
                // held.
                lock.unlock();
                if (lockAccess != null) {
                    lockAccess.close();
                }
                throw new RuntimeException("Failed to lock", x);
            }
        }

        try {
            action.run();
        } finally {
            // Checked before unlock, so only the outermost call closes the file lock. Errors from
            // closing are swallowed so they cannot replace the action's exception.
            if (lock.getHoldCount() == 1) {
                try {
                    fileLock.close();
                    lockAccess.close();
                } catch (Throwable x) {}
            }
            lock.unlock();
        }
    }
}
