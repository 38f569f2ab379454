/*
 * Takes incoming bytes of one channel session, turns them into parsed objects on a worker thread,
 * and passes each object to a closure. initialize must come first: it binds the session, the
 * parser and a switch that starts or stops a reader for the session. handle writes each buffer
 * into a pipe that the parser reads from, and it queues run on a worker unless a run is already
 * queued. run parses one object per loop until the handler is inactive or no data is left. A null
 * object ends the stream and closes the session, a failing closure also closes it, and a parse
 * error is reported before the parser skips ahead to the next object start.
 */
package com.sellenia.net.util;

import com.sellenia.activity.ConcurrentWorker;
import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.io.nio.ByteChannelObjectReader;
import com.sellenia.monitor.Spy;
import com.sellenia.net.nio.MultiChannelReader;
import com.sellenia.net.session.ByteBufferHandler;
import com.sellenia.net.session.ChannelSession;
import com.sellenia.util.switches.DefaultSwitch;

import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;
import org.apache.commons.collections.Closure;
import org.apache.log4j.Logger;

/**
 * DefaultReceivedObjectHandler is responsible for reading and parsing objects
 * from the channel.
 */
public class DefaultReceivedObjectHandler implements ReceivedObjectHandler, ByteBufferHandler, Runnable {
  /**
   * Read and written only while holding this object's monitor; it is true from the moment handle
   * queues run until run finds nothing left to do, so at most one run is queued at a time.
   */
  private boolean scheduled = false;
  /**
   * PipeSwitch reads this, so switching on while the handler is inactive still stops the reader;
   * run exits its loop once it is false.
   */
  private boolean active = false;
  /**
   * Starts as this handler; addSniffer wraps it, and startReading installs the current value on
   * the session.
   */
  private ByteBufferHandler incomingDataHandler;
  /**
   * handle writes into this pipe, and the parser reads from it after initialize binds them
   * together.
   */
  private ByteBufferPipe received = new ByteBufferPipe();
  private ChannelSession session;
  private MultiChannelReader nonBlockingReader;
  private MultiChannelReader blockingReader;
  private ByteChannelObjectReader parser;
  private Closure forEachObject;
  private Closure forEachParseError;
  private ConcurrentWorker blockingWorker;
  private ConcurrentWorker nonBlockingWorker;
  private PipeSwitch pipeSwitch;

  private int MAX_READ_AHEAD = 4096;

  private static Logger logger = Logger.getLogger("com.sellenia.net.protocol");
  private static Logger fixLogger = Logger.getLogger("com.sellenia.fix");

  /**
   * Uses the reader chosen in initialize: it starts reading the session only when the new status
   * is on and the handler is active, and it stops reading in every other case.
   */
  class PipeSwitch extends DefaultSwitch {
    MultiChannelReader reader;

    public PipeSwitch(MultiChannelReader reader) {
      this.reader = reader;
    }

    @Override
    protected void switchChanged(boolean newStatus) {
      if (newStatus && active)
        reader.startReading(session);
      else
        reader.stopReading(session);
    }
  }

  public DefaultReceivedObjectHandler(MultiChannelReader nonBlockingReader, MultiChannelReader blockingReader, ConcurrentWorker nonBlockingWorker,
      ConcurrentWorker blockingWorker) {
    this.nonBlockingReader = nonBlockingReader;
    this.blockingReader = blockingReader;
    this.nonBlockingWorker = nonBlockingWorker;
    this.blockingWorker = blockingWorker;
    // Bytes the session delivers come straight to handle until a sniffer is added.
    this.incomingDataHandler = this;
  }

  /**
   * Must be called before startReading, handle, run and hashCode, since they all use session or
   * pipeSwitch; a blocking session gets the blocking reader here and the blocking worker in
   * handle.
   */
  public void initialize(ChannelSession s, ByteChannelObjectReader parser, Closure forEachObject, Closure forEachParseError) {
    session = s;
    this.parser = parser;
    this.forEachObject = forEachObject;
    this.forEachParseError = forEachParseError;
    if (session.isBlocking())
      pipeSwitch = new PipeSwitch(blockingReader);
    else
      pipeSwitch = new PipeSwitch(nonBlockingReader);

    parser.setChannel(received);
    received.setSwitch(pipeSwitch, MAX_READ_AHEAD);
  }

  @Override
  public void addSniffer(WritableByteChannel channel) {
    // Each call nests the previous handler, with the new forwarder placed ahead of it in the
    // array; the session sees the result only at the next startReading.
    incomingDataHandler = new CompositeByteBufferHandler(
    // sniffer bytes on incoming channel
    new ByteBufferHandler[] { new ByteBufferForwarder(channel), incomingDataHandler });
  }

  /**
   * A null buffer is logged as EOF and still written to the pipe; any exception while writing or
   * scheduling is printed and dropped.
   */
  public void handle(ByteBuffer buffer) {
    if (logger.isDebugEnabled()) {
      if (buffer != null)
        logger.debug("Session " + session.getName() + ": " + buffer.remaining() + " bytes added to received buffer");
      else
        logger.debug("Session " + session.getName() + ": EOF added to received buffer");
    }
    try {
      received.write(buffer);

      // The test and set of scheduled share a lock with the reset in run, so a buffer that arrives
      // just as run goes idle still schedules a new run.
      synchronized (this) {
        if (!scheduled) {
          scheduled = true;
          if (session.isBlocking())
            blockingWorker.perform(this, 100);
          else
            nonBlockingWorker.perform(this, 100);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void startReading() {
    active = true;
    // Installs the current handler, including any sniffers added before this call, before the
    // switch starts the reader.
    session.setBufferHandler(incomingDataHandler);
    pipeSwitch.switchOn();
    if (logger.isDebugEnabled())
      logger.debug("Started reading of session " + session.getName());
  }

  public void stopReading() {
    active = false;
    pipeSwitch.switchOff();

    if (logger.isDebugEnabled())
      logger.debug("Stopped reading of session " + session.getName());
  }

  public boolean isActive() {
    return active;
  }

  public void run() {
    if (logger.isDebugEnabled())
      logger.debug("ReceivedObjectHandler ACTIVE");

    while (true) {
      int spyID = Spy.enter("DefaultReceivedObjectHandler:run", session);

      synchronized (this) {
        // Both checks are needed: the parser can keep data it has already taken from the pipe, so
        // an empty pipe alone does not mean there is nothing left to parse.
        if (!active || (received.isEmpty() && !parser.hasBufferedData())) {
          scheduled = false;
          // Each path through the loop calls Spy.exit once, here before the break or at the end of
          // the iteration.
          Spy.exit(spyID);
          break;
        }
      }

      try {
        if (logger.isDebugEnabled())
          logger.debug("Parsing data from session " + session.getName() + "...");
        // Any exception here skips the closure and goes to the outer catch below; a null result
        // means end of stream.
        Object item = parser.readNextObject(); // may throw
        try {
          if (logger.isDebugEnabled())
            logger.debug("Performing forEach to " + item);

          if (forEachObject != null) {
            // The closure gets every item, including the null at end of stream, but only while the
            // session is still open.
            if (session.isOpen())
              forEachObject.execute(item); // may throw
            else {
              if (fixLogger.isDebugEnabled())
                fixLogger.debug("Skipping execution of a protocol command, because session " + session + " was already closed");
            }
          }
          if (item == null) {
            // Setting active to false makes the next check in the loop end the run.
            stopReading();
            session.close();
          }
        } catch (Exception e) {
          if (logger.isDebugEnabled())
            logger.debug("Handling message failed", e);
          stopReading();
          session.close();
        }
      } catch (Exception e) {
        if (logger.isDebugEnabled())
          logger.debug("Parsing failed", e);
        // Only the exception message reaches the error closure; afterwards the loop goes on with
        // the same session.
        if (forEachParseError != null) {
          forEachParseError.execute(e.getMessage());
        }

        try {
          // Still data in pipe! Resynchronize
          int skipped = parser.findObjectBegin();
          if (logger.isDebugEnabled())
            logger.debug("Skipped " + skipped + " bytes");
        } catch (Exception ie) {
          if (logger.isDebugEnabled())
            logger.debug("FindObjectBegin failed", ie);
        }
      }

      Spy.exit(spyID);
    }

    logger.debug("ReceivedObjectHandler IDLE");
  }

  public int hashCode() {
    // Needs initialize to have run, since it uses the session name.
    return session.getName().hashCode();
  }

  /**
   * Factory for DefaultReceivedObjectHandler instances.
   */
  public static class Factory implements ObjectFactory, Serviceable, Initializable {
    private ObjectFactoryService factoryService;
    private MultiChannelReader nonBlockingReader;
    private MultiChannelReader blockingReader;
    private ConcurrentWorker nonBlockingWorker;
    private ConcurrentWorker blockingWorker;

    public void service(ServiceManager manager) throws ServiceException {
      nonBlockingReader = (MultiChannelReader) manager.lookup(MultiChannelReader.ROLE_NON_BLOCKING);
      blockingReader = (MultiChannelReader) manager.lookup(MultiChannelReader.ROLE_BLOCKING);
      nonBlockingWorker = (ConcurrentWorker) manager.lookup(ConcurrentWorker.ROLE);

      if (manager.hasService(ProtocolWorker.ROLE_PROTOCOL)) {
        blockingWorker = (ConcurrentWorker) manager.lookup(ProtocolWorker.ROLE_PROTOCOL);
      } else {
        blockingWorker = nonBlockingWorker;
      }

      factoryService = (ObjectFactoryService) manager.lookup(ObjectFactoryService.ROLE);
    }

    public void initialize() throws Exception {
      factoryService.register(ReceivedObjectHandler.class.getName(), "default", this);
    }

    public Object createObject(String objectType) {
      return new DefaultReceivedObjectHandler(nonBlockingReader, blockingReader, nonBlockingWorker, blockingWorker);
    }
  }

  public void setForEachObject(Closure forEachObject) {
    // run reads this field again on each iteration, so a new closure applies from the next parsed
    // object.
    this.forEachObject = forEachObject;
  }
}
