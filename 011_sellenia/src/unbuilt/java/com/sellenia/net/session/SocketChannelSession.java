/*
 * A session backed by one SocketChannel, used as both input and output channel, and reported as
 * non-blocking. Static monitors shared by every instance track sessions opened and closed per
 * second and the number of open sockets. They are updated in the constructor and in the first
 * doClose. doClose closes the socket before calling the base doClose, which clears the open flag.
 */
package com.sellenia.net.session;

import com.sellenia.monitor.OperationsPerSecondWatch;
import com.sellenia.monitor.WatchDog;

import java.net.Socket;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

import org.apache.log4j.Logger;

/**
 * Socket based session.
 * 
 */
public class SocketChannelSession extends AbstractChannelSession {

    private SocketChannel socketChannel;
    private static OperationsPerSecondWatch socketsOpened = new OperationsPerSecondWatch("NIO: sessions opened/sec", 0, 10, 10, 2000);
    private static OperationsPerSecondWatch socketsClosed = new OperationsPerSecondWatch("NIO: sessions closed/sec", 0, 10, 10, 2000);
    private static WatchDog openSockets = new WatchDog("NIO: open sockets", 0, 10, 10, 2000);
    private static Logger logger = Logger.getLogger("com.sellenia.net.nio");


    public SocketChannelSession(SocketChannel socketChannel, String name) {
        super(name);
        this.socketChannel = socketChannel;
        
        // The +1 here is matched by the -1 in doClose.
        openSockets.updateValue(1);
        socketsOpened.addOperation();
    }

    public WritableByteChannel getOutputChannel() {
        return socketChannel;
    }

    
    public ReadableByteChannel getInputChannel() {
        return socketChannel;
    }


    public SocketChannel getSocketChannel() {
        return socketChannel;
    }


    protected void doClose() {
        
        // The base doClose has not yet cleared open, so this block runs only while the session is
        // still marked open. Once super.doClose has cleared the flag, later calls go straight to
        // super.
        if (isOpen()) {
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("Closing session " + getName() + " socket");
                }
                // The counters change only if close returns normally. Any exception is printed,
                // and super.doClose below still runs.
                socketChannel.close();
                
                openSockets.updateValue(-1);
                socketsClosed.addOperation(1);
                
                Socket s = socketChannel.socket();
                s.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.doClose();
    }


    /**
     * Always false, whatever blocking mode the channel is actually in.
     */
    public boolean isBlocking() {
        return false;
    }
    
    
}
