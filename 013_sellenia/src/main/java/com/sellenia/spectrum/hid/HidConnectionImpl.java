/*
 * Wraps an open native HID handle so that reads run one at a time on a dedicated per-connection
 * thread, with results delivered through a HidReadCallback. readAsync queues read tasks on a
 * single-thread executor. close sets a shared closed flag, queues the handle close behind any
 * pending reads, then shuts the executor down. Each read task checks the flag, so reads that start
 * or wake after close report DEVICE_NOT_CONNECTED instead of returning data. Feature reports are
 * sent directly on the caller's thread.
 */
package com.sellenia.spectrum.hid;

import com.codeminders.hidapi.HIDDevice;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class HidConnectionImpl implements HidConnection {

    private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(HidConnectionImpl.class);

    private final HidManagerImpl manager;
    private final HidDevice device;
    private final HIDDevice handle;
    /**
     * Serial executor for asynchronis operations (reads primarily)
     */
    private final ExecutorService asyncReaderThread;
    /**
     * Set once by close. Each read task checks it before reading and after every read slice, so a
     * timed read notices closing within about one second.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * The thread created for asyncReaderThread, so close can tell when it runs on it.
     */
    private volatile Thread readerThread;

    public HidConnectionImpl(HidManagerImpl manager, HidDevice device, HIDDevice handle) {
        this.manager = manager;
        this.device = device;
        this.handle = handle;
        // A single thread means tasks run in submission order, which is what lets close run after
        // all reads already queued.
        this.asyncReaderThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "HidConnectionImpl.AsyncReaderThread-" + device.toString());
                // Recorded here because the executor creates its thread lazily on the first
                // execute; until then the field is null.
                readerThread = t;
                return t;
            }
        });
    }

    @Override
    public HidDevice getDevice() {
        return device;
    }

    @Override
    public void sendFeatureReport(byte[] report) throws HidException {
        try {
            // Runs on the caller's thread rather than the reader thread, so it is not ordered
            // against queued reads.
            handle.sendFeatureReport(report);
        }
        catch (IOException ex) {
            throw new HidException(HidError.IO_ERROR, ex);
        }
    }

    @Override
    public void readAsync(final int size, final HidReadCallback callback, final int timeout) throws HidException {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (closed.get()) {
                    LOGGER.warn("Attempted to read from closed connection to device \"" + device.toString() + "\"");
                    callback.error(HidError.DEVICE_NOT_CONNECTED);
                } else {
                    byte[] buffer = new byte[size];
                    int read = 0;
                    try {
                        // Example: a timeout of 2500 gives slices of 1000, 1000 and 500 ms. The
                        // loop stops early on data or close, and only a zero count after the last
                        // slice is reported as TIMEOUT.
                        if (timeout > 0) {
                            int timeOutAfter = timeout;
                            read = 0;
                            // Read in slices of at most one second so that closing is noticed
                            while (timeOutAfter > 0) {
                                read = handle.readTimeout(buffer, Math.min(1000, timeOutAfter));
                                if (closed.get() || read != 0)
                                    break;
                                timeOutAfter -= 1000;
                            }
                            if (!closed.get() && read == 0) {
                                callback.error(HidError.TIMEOUT);
                                return;
                            }
                        } else {
                            // Without a positive timeout the read blocks for as long as the handle
                            // does, and closing is only noticed after it returns.
                            read = handle.read(buffer);
                        }
                        if (closed.get()) {
                            LOGGER.warn("HID Device \"" + device.toString() + "\" closed while reading " + device.toString());
                            callback.error(HidError.DEVICE_NOT_CONNECTED);
                        } else {
                            // A shorter read is trimmed so the callback gets exactly the bytes
                            // read; for example, 7 bytes read into a 64-byte buffer yields a
                            // 7-byte array.
                            if (read != buffer.length) {
                                byte[] copy = new byte[read];
                                System.arraycopy(buffer, 0, copy, 0, read);
                                buffer = copy;
                            }
                            callback.dataRead(buffer);
                        }
                    }
                    catch (IOException ex) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.warn("IO Exception when reading data from HID device \"" + device.toString() + "\".", ex);
                        }
                        else {
                            LOGGER.warn("IO Exception when reading data from HID device \"" + device.toString() + "\": " + ex.toString());
                        }
                        callback.error(HidError.IO_ERROR);
                    }
                    catch (Throwable t) {
                        LOGGER.error("Unknown error when reading data from HID device \"" + device.toString() + "\".", t);
                        callback.error(HidError.UNKNOWN);
                    }
                }
            }
        };
        try {
            // Once close has shut the executor down, execute rejects the task, and this is
            // reported the same way as a read on a closed connection.
            asyncReaderThread.execute(r);
        }
        catch (RejectedExecutionException ex) {
            LOGGER.warn("Attempted to read from closed connection to device \"" + device.toString() + "\"");
            callback.error(HidError.DEVICE_NOT_CONNECTED);
        }
    }

    @Override
    public void close() {
        // getAndSet makes only the first call do the close; later calls return at once.
        if (!closed.getAndSet(true)) {
            final CountDownLatch latch = new CountDownLatch(1);
            // Queued on the reader thread so the handle is closed only after earlier submitted
            // reads have finished, and never while one is running.
            asyncReaderThread.execute(() -> {
                try {
                    handle.close();
                } catch (IOException ioex1) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.warn("HID device \"" + device.toString() + "\" close failed.", ioex1);
                    } else {
                        LOGGER.warn("HID device \"" + device.toString() + "\" close failed: " + ioex1.toString());
                    }
                } finally {
                    latch.countDown();
                }
            });
            try {
                // Waits at most 60 seconds for queued reads to drain, unless called on the reader
                // thread itself. Shutdown still lets the already queued close task run afterwards.
                if (Thread.currentThread() != readerThread && !latch.await(60, TimeUnit.SECONDS)) {
                    LOGGER.warn("Failed to shedule HID closing for device \"" + device.toString() + "\"");
                }
            }
            catch (InterruptedException ex) {
                LOGGER.warn("Failed to shedule HID closing for device \"" + device.toString() + "\", thread was interrupted", ex);
            }
            finally {
                // Shutting down makes later readAsync calls be rejected; the executor thread ends
                // once the queued close task has run.
                asyncReaderThread.shutdown();
            }
        }
    }
}
