/*
 * Wraps an input stream so that each read that returns data adds those bytes to a running total
 * and immediately reports that total, against a fixed expected size, to a progress dialog. The
 * controller below builds one wrapper for the firmware download and a separate one for the upload,
 * so the dialog follows whichever transfer is currently reading.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.ui.util.ProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

class ProgressMonitoringInputStream extends InputStream
{
    /**
     * Running count of bytes handed to callers; it starts at zero and only grows, because only
     * positive read results are added.
     */
    AtomicInteger dataRead;
    final ProgressDialog progressDialog;
    /**
     * Expected total length, used as the dialog's maximum; reads are not limited to it.
     */
    final int dataSize;
    final String progressDialogMessage;
    final InputStream inputStream;
    final SidekickFirmwareUpdateCheckController firmwareUpdateController;

    ProgressMonitoringInputStream(
            final SidekickFirmwareUpdateCheckController firmwareUpdateController,
            final ProgressDialog progressDialog,
            final int dataSize,
            final String progressDialogMessage,
            final InputStream inputStream)
    {
        this.dataRead = new AtomicInteger(0);
        this.firmwareUpdateController = firmwareUpdateController;
        this.progressDialog = progressDialog;
        this.dataSize = dataSize;
        this.progressDialogMessage = progressDialogMessage;
        this.inputStream = inputStream;
    }

    private void updateProgress()
    {
        // The minimum is always 0, so with dataSize 1000 and 250 bytes read, the dialog shows a
        // quarter done.
        progressDialog.update(0,
            dataSize,
            dataRead.get(),
            progressDialogMessage);
    }

    @Override
    public int read() throws IOException
    {
        int result = inputStream.read();

        // End of stream returns -1, which must not be counted.
        if(result >= 0)
        {
            dataRead.incrementAndGet();
            updateProgress();
        }

        return result;
    }

    @Override
    public int read(byte[] data) throws IOException
    {
        // Delegates straight to the wrapped stream rather than to this class's three-argument
        // read, so each chunk is counted once, not twice.
        int numBytesRead = inputStream.read(data);

        // A result of 0 or -1 leaves the count and the dialog unchanged.
        if(numBytesRead > 0)
        {
            dataRead.addAndGet(numBytesRead);
            updateProgress();
        }

        return numBytesRead;
    }

    @Override
    public int read(byte[] data, int offset, int length) throws IOException
    {
        int numBytesRead = inputStream.read(data, offset, length);

        if(numBytesRead > 0)
        {
            dataRead.addAndGet(numBytesRead);
            updateProgress();
        }

        return numBytesRead;
    }
}
