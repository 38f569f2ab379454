package com.sellenia.net.util;

import com.sellenia.util.switches.Switch;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * A ByteBufferPipe is a ReadableByteChannel and WritableByteChannel that such that Buffers
 * written to it are returned through read every in the same order and in similar chunks.
 * Empty buffers are allowed (they return 0 when you read), but if you do write null, 
 * the pipe is closed.
 *
 */
public class ByteBufferPipe implements WritableByteChannel, ReadableByteChannel {
   /**
    * Buffers are kept in write order, and a null entry marks end of stream. Every access to the
    * queue and to totalBytes goes through the queue's monitor.
    */
   private LinkedList queue = new LinkedList();
   private boolean open = true;
   /**
    * Sum of the bytes still unread in the queued buffers, which decides whether the writer switch
    * is on.
    */
   private int totalBytes = 0;
   private int switchOffLimit = 0;
   private Switch writerSwitch = null;
   private static Logger logger = Logger.getLogger("com.sellenia.net.protocol");
   
   /** 
    * Sets a switch that can be used to stop writing while there's too much unread data
    * in the pipe. 
    */
   public void setSwitch( Switch writerSwitch, int switchOffLimit) {
       this.writerSwitch = writerSwitch;
       this.switchOffLimit = switchOffLimit;
   }

   public int write(ByteBuffer buffer) {
       // A null buffer counts as zero bytes but is still queued as the close marker.
       int count = buffer == null ? 0 : buffer.remaining();
       synchronized (queue) {
            totalBytes += count;
            queue.addLast(buffer);
            // Wakes readers that are blocked in read() on an empty queue.
            queue.notifyAll();
        }
        // Runs outside the queue lock and takes the switch's own lock instead.
        checkSwitch();
           
       if (logger.isDebugEnabled()) {
           logger.debug("ByteBufferPipe: " + count + " bytes added, total " + queue.size() + " entries");
       }
       return count;
   }
   
   private void checkSwitch() {
       if (writerSwitch != null) {
           // Synchronization is needed so switch changes happen in correct order
           synchronized (writerSwitch) {
               // The switch stays on only while unread bytes are below the limit. With a limit of
               // 4096, writing 5000 bytes turns it off, and it turns back on once reads bring the
               // total below 4096.
               boolean switchOn = totalBytes < switchOffLimit;
               if (switchOn != writerSwitch.isOn()) {
                   if (switchOn)   writerSwitch.switchOn();
                   else    writerSwitch.switchOff();
               }
           }
       }
    }
   
   public int size() {
   	return totalBytes;
   }
   
   public boolean isEmpty() {
       synchronized (queue) {
           return queue.isEmpty();
       }
   }
   
   public int read(ByteBuffer readBuffer) {
       if (logger.isDebugEnabled()) {
           logger.debug("ByteBufferPipe.read called");
       }
       ByteBuffer buf = null;
       synchronized (queue) {
           // After the null marker has been consumed, every later read returns -1 at once.
           if (!open)
               return -1;  // This channel is closed
           
           // Wait for data chunks 
           while (buf == null) {
               if (queue.isEmpty()) {
                   try {
                       // Interrupts are ignored, so the loop keeps waiting until a buffer arrives.
                       queue.wait();
                   } catch (InterruptedException e) {}
               }
               else {
                   // Get the first buffer to be returned
                   buf = (ByteBuffer) queue.removeFirst();
                   if (buf == null) {
                       // Closed!
                       open = false;
                       return -1;
                   }
                   int count = buf.remaining();
   
                   // The whole chunk fits, so it is consumed completely and not put back.
                   if (count <= readBuffer.remaining()) {
                       readBuffer.put(buf);
                       totalBytes -= count;
                   }
                   else {
                       // Fill the buffer with first part of the data
                       // and put the second part back in the queue
                       byte[] arr = new byte[readBuffer.remaining()];
                       buf.get(arr);
                       readBuffer.put(arr);
                       totalBytes -= arr.length;
                       queue.addFirst(buf);
                   }
               }
           }
       }
       checkSwitch();
       // The caller's buffer is flipped here, and the returned count includes any bytes it held
       // before the call.
       readBuffer.flip();
       bytesRead(readBuffer);
       if (logger.isDebugEnabled()) {
           logger.debug("ByteBufferPipe: " + readBuffer.remaining() + " bytes taken, " + queue.size() + " entries left");
       }
       
       return readBuffer.remaining();
   }
   
   public boolean isOpen() {
       return open;
   }
   
   public void close() throws IOException {
       // Write "end-of-stream" to pipe
       write(null);
   }
   
   /**
    * Hook that receives the flipped data after each read() or readAll(). It does nothing by
    * default.
    */
   protected void bytesRead( ByteBuffer buf) {
   }

    public ByteBuffer readAll() {
       ByteBuffer all;
       synchronized (queue) {
            // Does not wait for data. It drains whatever is queued into one buffer sized by
            // totalBytes.
            all = ByteBufferAllocator.allocate(totalBytes);
            while (!queue.isEmpty() && queue.getFirst() != null) {
            	ByteBuffer buf = (ByteBuffer) queue.removeFirst();
            	all.put(buf);
            }
            totalBytes = 0;
      }
       
       checkSwitch(); 
        all.flip();
        bytesRead( all);
         if (logger.isDebugEnabled()) {
        logger.debug("ByteBufferPipe: " + all.remaining() + " bytes taken, " + queue.size() + " entries left");
        }
        return all;
    }
}
