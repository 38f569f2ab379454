/*
 * Runs a strictly alternating request and response exchange over a socket channel: each request is
 * written as a framed packet, and the next packet read back is returned as its response. A
 * one-permit semaphore is taken before writing and given back only once the response has been
 * consumed. That happens at once for byte-array responses, or when a streamed body has been read
 * to its end, so the next request waits until the previous stream is drained. An I/O failure
 * during an exchange disconnects the connection a single time and notifies the registered
 * listeners.
 */
package com.sellenia.client.esp;

import com.sellenia.support.ConnectionListener;
import com.sellenia.support.EspConnection;
import com.sellenia.support.EspPacket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;
import java.util.Optional;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestResponseEspConnection implements EspConnection {
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestResponseEspConnection.class);

    /**
     * closed guards the one-time teardown; disconnected is set under the listeners lock and tells
     * later registrations to be notified at once instead of being added.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    private final AtomicBoolean disconnected = new AtomicBoolean(false);
    /**
     * The permit outlives a call whose response is streamed; it is released by the stream's
     * callback, not by the method that took it.
     */
    private Semaphore ready = new Semaphore(1);
    private final SocketChannel channel;
    private final LinkedList<ConnectionListener> listeners = new LinkedList<>();
    private final DataInputStream in;
    private final DataOutputStream out;

    public RequestResponseEspConnection(SocketChannel channel) throws IOException {
        this.channel = channel;
        this.in = new DataInputStream(new BufferedInputStream(channel.socket().getInputStream()));
        this.out = new DataOutputStream(new BufferedOutputStream(channel.socket().getOutputStream()));
    }

    public void addConnectionListener(ConnectionListener listener) {
        boolean disconnectedSnapshot = false;
        synchronized(listeners) {
            if(disconnected.get()) {
                disconnectedSnapshot = true;
            } else {
                listeners.add(listener);
            }
        }

        // The callback runs after the lock is released, so the listener is not called while the
        // listeners lock is held.
        if(disconnectedSnapshot) {
            listener.disconnected(Optional.empty());
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }

    @Deprecated
    public void sendPacket(EspPacket packet) throws IOException {
        // Instead of returning the response, hands it to each registered listener.
        EspPacket response = sendRequestAndReceiveResponse(packet);
        for(ConnectionListener listener : listeners) {
            listener.packetReceived(response);
        }
    }

    /**
     * The method lock serializes callers, while the semaphore makes the next caller block in
     * acquire until the previous streamed response is drained or closed.
     */
    synchronized EspPacket sendRequestAndReceiveResponse(EspPacket packet) throws IOException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(this + " - Sending packet: " + packet.toString());
        }

        // Don't send packets if connection is already closed
        if (closed.get()) {
            throw new IOException("Connection is Already closed");
        }

        try {
            try {
                this.ready.acquire();
            } catch (InterruptedException e) {
                // Wrapped in an unchecked exception, which the IOException handler below does not
                // catch, so an interrupt does not disconnect.
                throw new RuntimeException(e);
            }

            writePacket(packet);
            EspPacket response = readPacket(() -> this.ready.release());
            return response;
        } catch (IOException e) {
            disconnect();
            throw e;
        }

    }

    private void writePacket(EspPacket packet) throws IOException {
        out.writeByte(packet.getType());
        out.writeByte(packet.getSubtype());

        // Lengths of 0x8000 and above go as a 4-byte int with the top bit set, smaller ones as a
        // 2-byte short: 300 is written as 0x012C, 0x9000 as 0x80009000.
        if (packet.getLength() >= 0x8000) {
            out.writeInt(packet.getLength() | 0x80000000);
        } else {
            out.writeShort(packet.getLength());
        }

        if (packet.isStream()) {
            InputStream source = packet.getStream();
            byte[] buf = new byte[4096];
            // The stream is copied in 4 KB chunks until it ends; the declared length does not
            // limit the copy.
            for (int read = source.read(buf); read != -1; read = source.read(buf)) {
                out.write(buf, 0, read);
            }
        } else {
            out.write(packet.getData());
        }

        out.flush();
    }

    private EspPacket readPacket(Runnable onStreamRead) throws IOException {
        int type = in.readUnsignedByte();
        int subtype = in.readUnsignedByte();
        int lengthAndStreamFlag = in.readUnsignedShort();

        int length;
        // Reverses the write framing: with the top bit set, the low 15 bits form the high half and
        // the next 16 bits the low half, so 0x8000 then 0x9000 gives a length of 0x9000.
        if ((lengthAndStreamFlag & 0x8000 ) != 0) {
            length = ((lengthAndStreamFlag & 0x7fff) << 16) |
                    in.readUnsignedShort();
        } else {
            length = lengthAndStreamFlag;
        }

        EspPacket response;
        if (isStreamPacket(type, subtype)) {
            // The body stays on the shared input stream, so the caller must read or close it
            // before any further packet can be read.
            PartialInputStream partial = new PartialInputStream(in, length, onStreamRead);
            response = new EspPacket(type, subtype, length, partial);
        } else {
            byte[] data = readBytes(length);
            response = new EspPacket(type, subtype, length, data);
            // The whole body is in memory here, so the permit can be released at once.
            if (onStreamRead != null)
                onStreamRead.run();
        }

        return response;
    }

    private byte[] readBytes(int length) throws IOException {
        // The buffer grows as chunks arrive, with its starting capacity capped at 8192; an end of
        // stream short of the length throws EOFException, and the caller then disconnects.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int read = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (read == -1) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, read);
            remaining -= read;
        }
        return buffer.toByteArray();
    }

    private boolean isStreamPacket(int type, int subtype) {
        // Only these two type and subtype pairs are read as streams; every other packet is read
        // fully into memory.
        return (type == 0x21 && subtype == 0x01 || type == 0x30 && subtype == 0x07);
    }

    @Override
    public boolean isNull() {
        return false;
    }

    public void disconnect() {
        // getAndSet makes the teardown run only once, even with concurrent callers; a failure to
        // close is ignored, and listeners are copied under the lock and then notified outside it.
        if (!closed.getAndSet(true)) {
            try {
                channel.close();
            }  catch (IOException e) {
            }
            LinkedList<ConnectionListener> toNotify;
            synchronized(listeners) {
                disconnected.set(true);
                toNotify = new LinkedList<>(listeners);
            }
            for (ConnectionListener listener : toNotify) {
                listener.disconnected(Optional.empty());
            }
        }
    }
}
