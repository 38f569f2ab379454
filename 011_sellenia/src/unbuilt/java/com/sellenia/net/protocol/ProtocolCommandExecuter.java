/*
 * Connects one session's receive side to command execution and its send side to an object writer.
 * initialize builds a ReceivedObjectHandler through the factory service and hands it the decoder
 * and two closures: CommandExecuter for each parsed object and ParseErrorHandler for each parse
 * error. Both closures send their results through objectWriter, which is also bound into the
 * session memory under MultiChannelObjectWriter.class. initialize must run before start, because
 * start calls the receiver it creates. Instances come only from the nested Factory, since the
 * constructor is private.
 */
package com.sellenia.net.protocol;

import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.io.nio.ByteChannelObjectReader;
import com.sellenia.io.nio.ByteChannelObjectWriter;
import com.sellenia.net.nio.MultiChannelWriter;
import com.sellenia.net.session.ChannelSession;
import com.sellenia.net.util.DefaultMultiChannelObjectWriter;
import com.sellenia.net.util.MultiChannelObjectWriter;
import com.sellenia.net.util.ReceivedObjectHandler;

import java.nio.channels.WritableByteChannel;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;
import org.apache.commons.collections.Closure;
import org.apache.log4j.Logger;

public class ProtocolCommandExecuter {

    private ChannelSession session; 
    private MultiChannelObjectWriter objectWriter;
    private ReceivedObjectHandler receiver;
    /**
     * Both closures are inner instances that read session, objectWriter and errorMsgFactory from
     * this object each time they run, so values assigned later in initialize are what they see.
     */
    private CommandExecuter executer = new CommandExecuter();
    private ParseErrorHandler parseErrorHandler = new ParseErrorHandler();
    /**
     * While this stays null, parse errors produce no reply.
     */
    private ErrorMessageFactory errorMsgFactory = null;

    private MultiChannelWriter  channelWriter;
    private ObjectFactoryService factoryService;
    private ProtocolSniffer sniffer;
    private Logger logger = Logger.getLogger("com.sellenia.net.protocol");
    
    
    private ProtocolCommandExecuter(MultiChannelWriter writer,
                                    ObjectFactoryService factoryService,
                                    ProtocolSniffer sniffer) {
        this.channelWriter = writer;
        this.factoryService = factoryService;
        this.sniffer = sniffer;
    }
    
    
    public void initialize(ChannelSession session,
                           ByteChannelObjectReader decoder,
                           ByteChannelObjectWriter encoder) {
        try {
            this.session = session;
            // The handler is created by class name through the factory service and gets the
            // decoder plus both closures, so decoded objects and parse errors flow back into this
            // object.
            receiver = (ReceivedObjectHandler) factoryService.createObject(ReceivedObjectHandler.class.getName());
            receiver.initialize(session, decoder, executer, parseErrorHandler);
            
            // A null encoder gives the NULL writer instead of null, so the closures can call
            // writeObject without checks.
            if (encoder != null) {
                objectWriter = new DefaultMultiChannelObjectWriter(channelWriter,
                                                                encoder);
            } else {
                objectWriter = MultiChannelObjectWriter.NULL;
            }
            // Binding the writer lets any code holding the session look it up with
            // lookup(MultiChannelObjectWriter.class).
            session.bind(MultiChannelObjectWriter.class, objectWriter);
            
            // Sniffing is optional per direction: an input sniffer goes on the receiver, an output
            // sniffer on the writer, and each is attached only when the sniffer returns a non-null
            // channel.
            if (sniffer != null) {
                WritableByteChannel inputSniffer = sniffer.createInputSniffer(session);
                if (inputSniffer != null) { receiver.addSniffer(inputSniffer);  }
                WritableByteChannel outputSniffer = sniffer.createOutputSniffer(session);
                if (outputSniffer != null) { objectWriter.addSniffer(outputSniffer); }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    /**
     * Depends on initialize having set receiver.
     */
    public void start() {
        receiver.startReading();
    }
    
    
    public void setErrorMessageFactory(ErrorMessageFactory factory) {
        this.errorMsgFactory = factory;
    }
    
    
    /**
     * Handle new command that has been parsed from received packet.
     */
    class CommandExecuter implements Closure {


        /**
         * A null object is logged as EOF, and anything not a ProtocolCommand is logged and
         * dropped. Otherwise the command runs against the session and each non-null reply is
         * written in array order; for replies {a, null, b} it writes a, then b. An exception from
         * the command or a write is printed, and any replies not yet written are skipped.
         */
        public void execute(Object obj) {
            
            if (obj == null) {
                logger.debug("Got EOF for session " + session.getName());
                return;
            }
            
            if (!(obj instanceof ProtocolCommand)) {
                logger.error("Not a ProtocolCommand (" + obj.getClass().getName() + ")");
                return;
            }
            
            ProtocolCommand command = (ProtocolCommand) obj;
            logger.debug("Executing ProtocolCommand " + command.getClass().getName());
            
            try {
                Object[] replies = command.execute(session);
                if (replies != null) {
                    for (int i = 0; i < replies.length; i++) {
                        if (replies[i] != null) {
                            objectWriter.writeObject(replies[i], session);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Handle parse error. If there is error message factory defined
     * then create error message of received unknown bytes and send
     * it back.
     */
    class ParseErrorHandler implements Closure {

        /**
         * errorMsg is cast to String, and a failing cast is caught and printed like any other
         * exception.
         */
        public void execute(Object errorMsg) {

            try {
                if (errorMsgFactory != null) {
                    Object msg = errorMsgFactory.createErrorMessage((String) errorMsg);
                    if (msg != null) {
                        objectWriter.writeObject(msg, session);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    
    /**
     * service must run before initialize, because initialize registers this factory with the
     * looked-up factoryService under the executer's class name and "default". createObject ignores
     * objectType and returns a new executer each call, all sharing the same writer, factory
     * service and sniffer.
     */
    public static class Factory implements ObjectFactory,
                                           Serviceable,
                                           Initializable {
        
        private ObjectFactoryService factoryService;
        private MultiChannelWriter writer;
        private ProtocolSniffer sniffer;
        
        public void service(ServiceManager manager) throws ServiceException {
            factoryService = (ObjectFactoryService) manager.lookup(ObjectFactoryService.ROLE);
            writer = (MultiChannelWriter) manager.lookup(MultiChannelWriter.ROLE);
            // The sniffer is optional; without that role, sniffer stays null and executers attach
            // no sniffers.
            if (manager.hasService(ProtocolSniffer.ROLE)) {
                sniffer = (ProtocolSniffer) manager.lookup(ProtocolSniffer.ROLE);
            }
        }

        public void initialize() throws Exception {
            factoryService.register(ProtocolCommandExecuter.class.getName(),
                                    "default", this);
        }
        
        public Object createObject(String objectType) {
            return new ProtocolCommandExecuter(writer, factoryService, sniffer);
        }
    }
    
}
