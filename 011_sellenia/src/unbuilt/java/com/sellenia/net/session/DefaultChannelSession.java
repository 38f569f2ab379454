/*
 * A session whose input and output channels are passed to the constructor and can be replaced
 * through setters. Closing is inherited unchanged, so these channels are not closed by this class.
 * The blocking flag defaults to true and is only stored and returned; nothing here applies it to
 * the channels.
 */
package com.sellenia.net.session;

import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Implementation of <code>ChannelSession</code> that gets channels
 * from constructor.
 */
public class DefaultChannelSession extends AbstractChannelSession {
    
    private ReadableByteChannel input;
    private WritableByteChannel output;
    private boolean blocking = true;

    
    public DefaultChannelSession(String name,
                                 ReadableByteChannel input,
                                 WritableByteChannel output) {
        super(name);
        this.input = input;
        this.output = output;
    }

    
    public WritableByteChannel getOutputChannel() {
        return output;
    }

    
    public ReadableByteChannel getInputChannel() {
        return input;
    }

    
    public void setOutputChannel(WritableByteChannel output) {
        this.output = output;
    }

    
    public void setInputChannel(ReadableByteChannel input) {
        this.input = input;
    }

    
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    
    public boolean isBlocking() {
        return blocking;
    }
    
    
    
}
