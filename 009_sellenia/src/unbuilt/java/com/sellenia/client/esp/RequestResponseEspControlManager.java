/*
 * Sends control commands over a request-response connection and returns the reply from the same
 * call, which is why packetReceived does nothing. Both send methods cast the current control
 * connection to RequestResponseEspConnection and throw an IOException when it is the null
 * connection.
 */
package com.sellenia.client.esp;

import com.sellenia.esp2.packet.control.AbstractCtrlEspObject;
import com.sellenia.esp2.packet.control.CtrlTimeTimeObject;
import com.sellenia.support.EspConnection;
import com.sellenia.support.EspControlManager;
import com.sellenia.support.EspPacket;
import com.sellenia.support.EspPacketFactory;
import com.sellenia.support.SidekickProtocolException;

import java.io.IOException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestResponseEspControlManager extends EspControlManager{
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestResponseEspControlManager.class);

    public RequestResponseEspControlManager(RequestResponseEspEndPoint requestResponseEspEndPoint, Optional<Runnable> disconnectionCallback) throws IOException {
        super(requestResponseEspEndPoint, disconnectionCallback);
    }

    public void packetReceived(EspPacket packet){
        // deliberately empty
    }

    /**
     * Sends the packet as given: it assigns no command id and does no response verification,
     * unlike the packetized variant.
     */
    public EspPacket sendRawCommandAndWaitForResponse(EspPacket packet) throws IOException, SidekickProtocolException {
        if (controlConnection.isNull()) {
            throw new IOException("Not connected");
        }

        LOGGER.info("Sending raw packet: " + packet.toString());
        RequestResponseEspConnection connection = (RequestResponseEspConnection) controlConnection;
        EspPacket resultPacket = connection.sendRequestAndReceiveResponse(packet);
        return resultPacket;
    }

    @Override
    public EspPacket sendPacketizedCommandAndWaitForResponse(AbstractCtrlEspObject ctrlEspObject) throws IOException, SidekickProtocolException {
        // The field is read once, so the null check and the cast apply to the same connection
        // object.
        EspConnection localControlConnection = controlConnection;
        if (localControlConnection.isNull()) {
            throw new IOException("Not connected");
        }

        // Each command takes the next counter value as its id; time commands are sent without the
        // info log.
        ctrlEspObject.setId(commandIdCtr.getAndIncrement());

        if (!(ctrlEspObject instanceof CtrlTimeTimeObject)) {
            LOGGER.info("Sending CONTROL message: " + ctrlEspObject);
        }

        RequestResponseEspConnection connection = (RequestResponseEspConnection) localControlConnection;
        EspPacket resultPacket = connection.sendRequestAndReceiveResponse(EspPacketFactory.create(ctrlEspObject.getDatas(), ctrlEspObject, ctrlEspObject.getType(), ctrlEspObject.getSubtype()));
        // The reply is checked against the request's type and subtype before it is returned.
        verifyResponse(resultPacket, ctrlEspObject.getType(), ctrlEspObject.getSubtype());
        return resultPacket;
    }


}
