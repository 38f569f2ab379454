/*
 * A read-only session over an InputStream. The stream is wrapped once as a readable channel, there
 * is no output channel (null), and the session always reports blocking. Each close adds the
 * session's lifetime in milliseconds to a watch shared by every instance.
 */
package com.sellenia.net.session;

import com.sellenia.monitor.AverageWatch;

import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public class ReadOnlySession extends AbstractChannelSession {

    private InputStream in;
    private ReadableByteChannel inChannel;
    static AverageWatch sessionTimeWatch = new AverageWatch("YAX2/UDP: average packet handle time", 0, 500, 500, 2000);


    public ReadOnlySession(InputStream in, String name) {
        // Passing the current time as startTime makes the startTime > 0 check in doClose pass for
        // sessions built here.
        super(name, System.currentTimeMillis());
        this.in = in;
        // The channel wraps the same stream that getInputStream returns, so reading through either
        // one consumes data for both.
        this.inChannel = Channels.newChannel(in);
        readOnly = true;
    }

    
    public WritableByteChannel getOutputChannel() {
        return null;
    }


    public ReadableByteChannel getInputChannel() {
        return inChannel;
    }


    public InputStream getInputStream() {
        return in;
    }


    public boolean isBlocking() {
        return true;
    }


    protected void doClose() {
        super.doClose();
        if (startTime > 0) {
            // stopTime was just set by super.doClose; with startTime 1000 and stopTime 1350, 350
            // is added. The difference is cast to int.
            int time = (int)(stopTime - startTime);
            sessionTimeWatch.addOperation(time);
        }
    }
}
