/*
 * Exercises EspConnection end to end against a local device server that serves a temporary storage
 * folder. It then tests encoding and decoding on their own, the errors raised on malformed data,
 * and a reflective check that each packet class's field table matches its getters and setters. The
 * storage test walks through list, open, receive, move and delete in that order over one
 * connection, checking the request ids the responses echo. encodeBody and decode are called
 * directly, so the round trips need no connection.
 */
package com.sellenia.accesspoint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sellenia.esp2.packet.control.CtrlStorageDeleteObject;
import com.sellenia.esp2.packet.control.CtrlStorageDeleteRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageFileObject;
import com.sellenia.esp2.packet.control.CtrlStorageListObject;
import com.sellenia.esp2.packet.control.CtrlStorageListRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageMoveObject;
import com.sellenia.esp2.packet.control.CtrlStorageMoveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageOpenObject;
import com.sellenia.esp2.packet.control.CtrlStorageOpenRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageReceiveObject;
import com.sellenia.esp2.packet.control.CtrlStorageReceiveRespObject;
import com.sellenia.esp2.packet.control.CtrlConfigWifiNicConfigObject;
import com.sellenia.esp2.packet.control.CtrlInfoWifiNicStatusObject;
import com.sellenia.standin.SidekickStandIn;
import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EspConnectionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storageOfTheDeviceStandIn() throws Exception {
        File storage = folder.newFolder("storage");
        // Each byte is i mod 256, so any byte that is out of order or missing changes the
        // comparison at the receive step.
        byte[] content = new byte[40000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        Files.write(new File(storage, "survey1.esx").toPath(), content);
        new File(storage, "logs").mkdir();
        // The endpoint connects to the port that the device reports through getPort after it
        // starts.
        SidekickStandIn device = new SidekickStandIn(0, storage);
        device.start();
        try {
            // create returns a general endpoint type, and the cast requires the factory to yield
            // an EspEndpoint here.
            EspEndpoint endpoint = (EspEndpoint) EndpointFactory.getInstance().create("localhost", device.getPort(), Optional.empty());
            EspConnection connection = endpoint.connect();
            try {
                CtrlStorageListObject list = new CtrlStorageListObject();
                list.setId(7);
                // An empty path lists the storage root.
                list.setPath("");
                CtrlStorageListRespObject response = connection.request(list, CtrlStorageListRespObject.class);

                assertEquals(Integer.valueOf(7), response.getRequestId().get());
                Set<String> names = new HashSet<>();
                for (CtrlStorageFileObject file : response.getFiles().get()) {
                    // The size is added only for type 0, which is the regular file in this setup.
                    // The directory logs has type 1 and an empty size part, which gives logs:1:.
                    names.add(file.getName().get() + ":" + file.getType().get() + ":" + (file.getType().get() == 0 ? file.getSize().get() : ""));
                }
                // The names are compared as sets, so the listing order does not matter.
                assertEquals(new HashSet<>(Arrays.asList("survey1.esx:0:40000", "logs:1:")), names);

                CtrlStorageOpenObject open = new CtrlStorageOpenObject();
                open.setId(11);
                open.setPath("survey1.esx");
                CtrlStorageOpenRespObject opened = connection.request(open, CtrlStorageOpenRespObject.class);
                CtrlStorageReceiveObject receive = new CtrlStorageReceiveObject();
                receive.setId(12);
                // The receive names the open response's request id. As with 7 for the listing,
                // this is the open request's id, 11.
                receive.setRequestId(opened.getRequestId().get());
                // The payload is read as a stream, and all 40000 bytes must match.
                assertArrayEquals(content, connection.request(receive, CtrlStorageReceiveRespObject.class).getPayload().readAllBytes());

                CtrlStorageMoveObject move = new CtrlStorageMoveObject();
                move.setId(8);
                move.setSource("survey1.esx");
                move.setDestination("logs/survey1.esx");
                connection.request(move, CtrlStorageMoveRespObject.class);
                // The move is checked on disk, not through the response.
                assertTrue(new File(storage, "logs/survey1.esx").exists());

                CtrlStorageDeleteObject delete = new CtrlStorageDeleteObject();
                delete.setId(9);
                // A path that leads out of the storage folder gets a refusal response, not an
                // exception.
                delete.setPath("../outside");
                CtrlStorageDeleteRespObject refused = connection.request(delete, CtrlStorageDeleteRespObject.class);
                assertEquals(Integer.valueOf(9), refused.getRequestId().get());
                // The refusal keeps the request id 9 and sets an error code.
                assertTrue(refused.getErrorCode().isPresent());

                CtrlInfoWifiNicStatusObject unsupported = new CtrlInfoWifiNicStatusObject();
                unsupported.setId(10);
                unsupported.setNumber(0);
                try {
                    // This request must throw an EspException whose message names the packet
                    // class. fail() covers the case where the request returns normally, and its
                    // AssertionError is not caught by the EspException handler.
                    connection.request(unsupported, CtrlStorageMoveRespObject.class);
                    fail();
                } catch (EspException expected) {
                    assertTrue(expected.getMessage().contains("CtrlInfoWifiNicStatusObject"));
                }
            } finally {
                // The connection is closed before the outer finally stops the device.
                connection.close();
            }
        } finally {
            device.stop();
        }
    }

    @Test
    public void packetsEncodeAndDecodeWithNestedObjectsAndArrays() {
        CtrlStorageListRespObject response = new CtrlStorageListRespObject();
        response.setId(3);
        response.setRequestId(2);
        CtrlStorageFileObject file = new CtrlStorageFileObject();
        // The non-ASCII character checks that strings survive encoding and decoding.
        file.setName("a\u00e4.esx");
        file.setType((byte) 0);
        // 5000000000 exceeds Integer.MAX_VALUE (2147483647), so the size must travel as a 64-bit
        // value.
        file.setSize(5_000_000_000L);
        file.setLastModified(new Date(1234567890123L));
        response.setFiles(new CtrlStorageFileObject[] {file});

        // decode gets the type and subtype separately from the body.
        CtrlStorageListRespObject decoded = (CtrlStorageListRespObject) EspConnection.decode(
                response.getType(), response.getSubtype(), EspConnection.encodeBody(response));

        assertEquals(Integer.valueOf(2), decoded.getRequestId().get());
        // The error code was never set, so it stays absent after decoding.
        assertFalse(decoded.getErrorCode().isPresent());
        CtrlStorageFileObject decodedFile = decoded.getFiles().get()[0];
        assertEquals("a\u00e4.esx", decodedFile.getName().get());
        assertEquals(Long.valueOf(5_000_000_000L), decodedFile.getSize().get());
        assertEquals(new Date(1234567890123L), decodedFile.getLastModified().get());

        CtrlConfigWifiNicConfigObject config = new CtrlConfigWifiNicConfigObject();
        config.setId(1);
        config.setWifiNicId(0);
        config.setEnabled((byte) 1);
        // Both frequencies exceed the int range, so the array round trip needs 64-bit elements.
        config.setFrequenciesList(new long[] {2412000000L, 5180000000L});
        CtrlConfigWifiNicConfigObject decodedConfig = (CtrlConfigWifiNicConfigObject) EspConnection.decode(
                config.getType(), config.getSubtype(), EspConnection.encodeBody(config));
        assertArrayEquals(new long[] {2412000000L, 5180000000L}, decodedConfig.getFrequenciesList().get());
    }

    @Test
    public void malformedPacketsAreProtocolErrors() {
        CtrlStorageListRespObject response = new CtrlStorageListRespObject();
        response.setId(3);
        response.setRequestId(2);
        // Only id and requestId are set on this body, and the cuts below shorten it.
        byte[] body = EspConnection.encodeBody(response);

        // The test expects no packet class to exist for type and subtype 0x7f.
        expectProtocolError(() -> EspConnection.decode(0x7f, 0x7f, body));
        // the body misses the mandatory requestId of the response
        expectProtocolError(() -> EspConnection.decode(response.getType(), response.getSubtype(), Arrays.copyOf(body, 7)));
        // the last field is cut short
        expectProtocolError(() -> EspConnection.decode(response.getType(), response.getSubtype(), Arrays.copyOf(body, body.length - 1)));
        // a mandatory field is not set
        expectProtocolError(() -> EspConnection.encodeBody(new CtrlStorageListRespObject()));
    }

    @Test
    public void everyFieldTableNamesPropertiesOfItsPacket() throws Exception {
        // Each packet class needs a no-argument constructor that reflection can reach. Otherwise
        // newInstance throws and the test fails.
        for (Class<? extends EspObject> packetClass : EspConnection.PACKET_CLASSES) {
            checkFields(packetClass, packetClass.getDeclaredConstructor().newInstance().getDatas());
        }
    }

    private static void checkFields(Class<?> type, Map<Integer, EspPacketField> fields) {
        for (EspPacketField field : fields.values()) {
            // A field named requestId gives RequestId, so getRequestId and setRequestId must
            // exist. An empty field name would throw at charAt(0).
            String property = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
            assertTrue(type.getSimpleName() + " get" + property, hasMethod(type, "get" + property, 0));
            assertTrue(type.getSimpleName() + " set" + property, hasMethod(type, "set" + property, 1));
            // The first public one-argument setter with that name supplies the parameter type that
            // is compared against the wire type.
            Class<?> parameter = Arrays.stream(type.getMethods())
                    .filter(m -> m.getName().equals("set" + property) && m.getParameterCount() == 1)
                    .findFirst().get().getParameterTypes()[0];
            assertTrue(type.getSimpleName() + " " + field.getName() + " is " + field.getType() + " but set with " + parameter.getSimpleName(),
                    carries(field.getType(), parameter));
            // Object-array fields carry their own element class and field table, which are checked
            // the same way, to any depth.
            if (field.getElementClass() != null) {
                checkFields(field.getElementClass(), field.getElementFields());
            }
        }
    }

    private static boolean carries(EspFieldType wireType, Class<?> parameter) {
        // For example, a setter taking long[] passes only for INT64_ARR or OBJ_ARR. Under the
        // default branch it fails, because long[] is not a primitive, not a Number and not
        // Boolean.
        switch (wireType) {
            case STRING: return parameter == String.class;
            case TIME: return parameter == Date.class;
            case INT8_ARR: return parameter == byte[].class;
            case INT64_ARR: return parameter == long[].class;
            case OBJ_ARR: return parameter.isArray();
            // Every other wire type accepts any primitive, boxed number or Boolean, so the width
            // of the number is not checked.
            default: return parameter.isPrimitive() || Number.class.isAssignableFrom(parameter) || parameter == Boolean.class;
        }
    }

    private static boolean hasMethod(Class<?> type, String name, int parameters) {
        // getMethods lists public methods, inherited ones included, so a getter declared in a
        // superclass counts.
        return Arrays.stream(type.getMethods()).anyMatch(m -> m.getName().equals(name) && m.getParameterCount() == parameters);
    }

    private static void expectProtocolError(Runnable action) {
        try {
            action.run();
            // Only EspProtocolException is caught. fail()'s AssertionError and any other exception
            // escape and fail the test.
            fail();
        } catch (EspProtocolException expected) {
        }
    }
}
