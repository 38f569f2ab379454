/*
 * Frames, sends and receives esp2 packets over a socket, converting between bytes and packet
 * objects by reflection. send encodes the body with encodeBody and writes the header in front of
 * it. receive reads the header and body and passes them to decode, which picks the class from a
 * table built at class load from PACKET_CLASSES. request combines the two, calling receive until
 * the wanted response type arrives. Field coding recurses through writeFields/writeValue and
 * readFields/readValue and reaches packet properties through getters and setters found by name.
 */
package com.sellenia.accesspoint;

import com.sellenia.esp2.packet.control.CtrlConfigBluetoothConfigObject;
import com.sellenia.esp2.packet.control.CtrlConfigBluetoothConfigRespObject;
import com.sellenia.esp2.packet.control.CtrlConfigSpecAnConfigObject;
import com.sellenia.esp2.packet.control.CtrlConfigSpecAnConfigRespObject;
import com.sellenia.esp2.packet.control.CtrlConfigWifiNicConfigObject;
import com.sellenia.esp2.packet.control.CtrlConfigWifiNicConfigRespObject;
import com.sellenia.esp2.packet.control.CtrlDebugLogDumpObject;
import com.sellenia.esp2.packet.control.CtrlErrorObject;
import com.sellenia.esp2.packet.control.CtrlFirmwareUpdateRespObject;
import com.sellenia.esp2.packet.control.CtrlHandshakeChallengeObject;
import com.sellenia.esp2.packet.control.CtrlHandshakeChallengeRespObject;
import com.sellenia.esp2.packet.control.CtrlHandshakeHelloObject;
import com.sellenia.esp2.packet.control.CtrlHandshakeHelloRespObject;
import com.sellenia.esp2.packet.control.CtrlHandshakeInitObject;
import com.sellenia.esp2.packet.control.CtrlHandshakeInitRespObject;
import com.sellenia.esp2.packet.control.CtrlInfoBluetoothInfoObject;
import com.sellenia.esp2.packet.control.CtrlInfoBluetoothInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlInfoInfoObject;
import com.sellenia.esp2.packet.control.CtrlInfoInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlInfoSpecAnInfoObject;
import com.sellenia.esp2.packet.control.CtrlInfoSpecAnInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlInfoWifiNicInfoObject;
import com.sellenia.esp2.packet.control.CtrlInfoWifiNicInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlInfoWifiNicStatusObject;
import com.sellenia.esp2.packet.control.CtrlInfoWifiNicStatusRespObject;
import com.sellenia.esp2.packet.control.CtrlModeSetScanModeObject;
import com.sellenia.esp2.packet.control.CtrlModeSetScanModeRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageDeleteObject;
import com.sellenia.esp2.packet.control.CtrlStorageDeleteRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageInfoObject;
import com.sellenia.esp2.packet.control.CtrlStorageInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageListObject;
import com.sellenia.esp2.packet.control.CtrlStorageListRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageMoveObject;
import com.sellenia.esp2.packet.control.CtrlStorageMoveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageOpenObject;
import com.sellenia.esp2.packet.control.CtrlStorageOpenRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageReceiveObject;
import com.sellenia.esp2.packet.control.CtrlStorageReceiveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageSaveObject;
import com.sellenia.esp2.packet.control.CtrlStorageSaveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageTransmitRespObject;
import com.sellenia.esp2.packet.control.CtrlTimeTimeObject;
import com.sellenia.esp2.packet.control.CtrlTimeTimeRespObject;
import com.sellenia.esp2.packet.data.DataBtDiscoveringEndObject;
import com.sellenia.esp2.packet.data.DataBtDiscoveringStartObject;
import com.sellenia.esp2.packet.data.DataBtMeasurementObject;
import com.sellenia.esp2.packet.data.DataBtSessionEndObject;
import com.sellenia.esp2.packet.data.DataBtSessionStartObject;
import com.sellenia.esp2.packet.data.DataSpectrumObject;
import com.sellenia.esp2.packet.data.DataSpectrumSessionEndObject;
import com.sellenia.esp2.packet.data.DataSpectrumSessionStartObject;
import com.sellenia.esp2.packet.data.DataSpectrumSweepEndObject;
import com.sellenia.esp2.packet.data.DataSpectrumSweepStartObject;
import com.sellenia.esp2.packet.data.DataWifiScanChEndObject;
import com.sellenia.esp2.packet.data.DataWifiScanChStartObject;
import com.sellenia.esp2.packet.data.DataWifiScanMeasurementObject;
import com.sellenia.esp2.packet.data.DataWifiScanSessionEndObject;
import com.sellenia.esp2.packet.data.DataWifiScanSessionStartObject;
import com.sellenia.esp2.packet.data.DataWifiScanSweepEndObject;
import com.sellenia.esp2.packet.data.DataWifiScanSweepStartObject;
import com.sellenia.esp2.packet.status.StatusBatteryObject;
import com.sellenia.esp2.packet.status.StatusKeepAliveObject;
import com.sellenia.esp2.packet.status.StatusShutdownObject;
import com.sellenia.esp2.packet.status.StatusTemperatureObject;
import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * A connection to a Sidekick (ESP) endpoint, carrying esp2 packet objects both ways.
 * <p>
 * Each packet is a header (type byte, subtype byte, 16-bit length; a length of 0x8000 or more is
 * sent as 32 bits with the top bit set) and a body of fields. A field is its tag byte, a 16-bit
 * length and its value: INT8/16/32/64 and FLOAT64 big-endian, STRING in UTF-8, TIME as 64-bit
 * milliseconds since the epoch, INT8_ARR as bytes, INT64_ARR as 64-bit values, OBJ_ARR as a 16-bit
 * count and each element's fields preceded by their 16-bit length. Fields are read and written
 * through the packet's bean properties named in its field table (getDatas); unknown tags are
 * skipped, a missing mandatory field is a protocol error. The storage receive response and the
 * {@link PayloadPacket}s (storage transmit, firmware update) are the exception: their body is the
 * data itself.
 */
public class EspConnection {

    /**
     * Every packet class that decode can produce. The static block instantiates each one with its
     * no-argument constructor to learn its type and subtype, so each listed class needs such a
     * constructor. A class missing here cannot be received, because decode rejects its type as
     * unknown.
     */
    static final List<Class<? extends EspObject>> PACKET_CLASSES = Arrays.asList(
            CtrlConfigBluetoothConfigObject.class,
            CtrlConfigBluetoothConfigRespObject.class,
            CtrlConfigSpecAnConfigObject.class,
            CtrlConfigSpecAnConfigRespObject.class,
            CtrlConfigWifiNicConfigObject.class,
            CtrlConfigWifiNicConfigRespObject.class,
            CtrlDebugLogDumpObject.class,
            CtrlErrorObject.class,
            CtrlFirmwareUpdateRespObject.class,
            CtrlHandshakeChallengeObject.class,
            CtrlHandshakeChallengeRespObject.class,
            CtrlHandshakeHelloObject.class,
            CtrlHandshakeHelloRespObject.class,
            CtrlHandshakeInitObject.class,
            CtrlHandshakeInitRespObject.class,
            CtrlInfoBluetoothInfoObject.class,
            CtrlInfoBluetoothInfoRespObject.class,
            CtrlInfoInfoObject.class,
            CtrlInfoInfoRespObject.class,
            CtrlInfoSpecAnInfoObject.class,
            CtrlInfoSpecAnInfoRespObject.class,
            CtrlInfoWifiNicInfoObject.class,
            CtrlInfoWifiNicInfoRespObject.class,
            CtrlInfoWifiNicStatusObject.class,
            CtrlInfoWifiNicStatusRespObject.class,
            CtrlModeSetScanModeObject.class,
            CtrlModeSetScanModeRespObject.class,
            CtrlStorageDeleteObject.class,
            CtrlStorageDeleteRespObject.class,
            CtrlStorageInfoObject.class,
            CtrlStorageInfoRespObject.class,
            CtrlStorageListObject.class,
            CtrlStorageListRespObject.class,
            CtrlStorageMoveObject.class,
            CtrlStorageMoveRespObject.class,
            CtrlStorageOpenObject.class,
            CtrlStorageOpenRespObject.class,
            CtrlStorageReceiveObject.class,
            CtrlStorageReceiveRespObject.class,
            CtrlStorageSaveObject.class,
            CtrlStorageSaveRespObject.class,
            CtrlStorageTransmitRespObject.class,
            CtrlTimeTimeObject.class,
            CtrlTimeTimeRespObject.class,
            DataBtDiscoveringEndObject.class,
            DataBtDiscoveringStartObject.class,
            DataBtMeasurementObject.class,
            DataBtSessionEndObject.class,
            DataBtSessionStartObject.class,
            DataSpectrumObject.class,
            DataSpectrumSessionEndObject.class,
            DataSpectrumSessionStartObject.class,
            DataSpectrumSweepEndObject.class,
            DataSpectrumSweepStartObject.class,
            DataWifiScanChEndObject.class,
            DataWifiScanChStartObject.class,
            DataWifiScanMeasurementObject.class,
            DataWifiScanSessionEndObject.class,
            DataWifiScanSessionStartObject.class,
            DataWifiScanSweepEndObject.class,
            DataWifiScanSweepStartObject.class,
            StatusBatteryObject.class,
            StatusKeepAliveObject.class,
            StatusShutdownObject.class,
            StatusTemperatureObject.class);

    /** Storage transmit request: the data of the file opened by the last storage save. */
    public static final int STORAGE_TRANSMIT_TYPE = 48;
    public static final int STORAGE_TRANSMIT_SUBTYPE = 10;
    /** Firmware update request: the firmware image. */
    public static final int FIRMWARE_UPDATE_TYPE = 0x20;
    public static final int FIRMWARE_UPDATE_SUBTYPE = 0x00;

    /**
     * Maps the combined key of type and subtype to the packet class; it is read-only once the
     * static block has filled it.
     */
    private static final Map<Integer, Class<? extends EspObject>> PACKETS_BY_TYPE;

    static {
        // If two listed classes reported the same type and subtype, the later one in the list
        // would replace the earlier one here, since put overwrites.
        Map<Integer, Class<? extends EspObject>> map = new HashMap<>();
        for (Class<? extends EspObject> each : PACKET_CLASSES) {
            EspObject packet = newInstance(each);
            map.put(key(packet.getType(), packet.getSubtype()), each);
        }
        PACKETS_BY_TYPE = Collections.unmodifiableMap(map);
    }

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    /**
     * Starts as a no-op so request can forward packets without a null check. Setting it to null
     * would make request throw NullPointerException on the first unsolicited packet.
     */
    private Consumer<EspObject> unsolicitedPacketListener = packet -> { };

    public EspConnection(Socket socket) throws IOException {
        this.socket = socket;
        // Buffered wrappers around the socket's streams; from here on, every read and write of
        // this connection goes through in and out.
        this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    /**
     * Gets the data and status packets that arrive while request waits for its response.
     */
    public void setUnsolicitedPacketListener(Consumer<EspObject> listener) {
        // The listener runs on the thread that called request, before that call returns.
        this.unsolicitedPacketListener = listener;
    }

    /**
     * Synchronized so that two threads cannot interleave their headers and bodies on the stream.
     * The body is encoded before any byte is written, so a packet that fails to encode leaves the
     * stream untouched.
     */
    public synchronized void send(EspObject packet) throws IOException {
        byte[] body = encodeBody(packet);
        out.writeByte(packet.getType());
        out.writeByte(packet.getSubtype());
        // Bodies of up to 0x7fff bytes use the short form, so a 100-byte body is written as the
        // short 0x0064. A 0x12345-byte body is written as the int 0x80012345, that is the bytes 80
        // 01 23 45.
        if (body.length >= 0x8000) {
            out.writeInt(body.length | 0x80000000);
        } else {
            out.writeShort(body.length);
        }
        out.write(body);
        // Needed because out is buffered; without it the packet could sit in the buffer while
        // request waits for a reply.
        out.flush();
    }

    /**
     * Reads and decodes the next packet.
     */
    public EspObject receive() throws IOException {
        // Reads the header in the order send writes it: type byte, subtype byte, then the first 16
        // bits of the length.
        int type = in.readUnsignedByte();
        int subtype = in.readUnsignedByte();
        int length = in.readUnsignedShort();
        // Undoes the long form. For the bytes 80 01 23 45, the first short is 0x8001 and its top
        // bit is set, so the length becomes (0x0001 << 16) | 0x2345 = 0x12345.
        if ((length & 0x8000) != 0) {
            length = ((length & 0x7fff) << 16) | in.readUnsignedShort();
        }
        // readFully blocks until the whole body has arrived and throws EOFException if the stream
        // ends first.
        byte[] body = new byte[length];
        in.readFully(body);
        return decode(type, subtype, body);
    }

    /**
     * Sends the request and returns the first packet of the response type. Other packets that
     * arrive meanwhile go to the unsolicited packet listener; an error packet ends the wait with an
     * EspException.
     */
    public <T extends EspObject> T request(EspObject request, Class<T> responseType) throws IOException {
        send(request);
        // Loops with no timeout. It ends only when a packet of the wanted type arrives, or by an
        // exception from receive, from decode or from an error packet.
        while (true) {
            EspObject packet = receive();
            if (responseType.isInstance(packet)) {
                return responseType.cast(packet);
            }
            // Checked after the response type, so asking for CtrlErrorObject itself returns it
            // instead of throwing. A missing error code shows as -1 and a missing message as an
            // empty string.
            if (packet instanceof CtrlErrorObject) {
                CtrlErrorObject error = (CtrlErrorObject) packet;
                throw new EspException("Endpoint error " + error.getErrorCode().orElse(-1) + ": " + error.getError().orElse(""));
            }
            unsolicitedPacketListener.accept(packet);
        }
    }

    /**
     * Closing the socket also closes its streams; out's buffer holds nothing at this point because
     * send always flushes.
     */
    public void close() throws IOException {
        socket.close();
    }

    // ------------------------------------------------------------------ codec

    public static byte[] encodeBody(EspObject packet) {
        // The storage receive response copies its payload stream out, which consumes that stream.
        // A PayloadPacket returns its own array, not a copy. Every other packet is encoded field
        // by field from its field table.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            if (packet instanceof CtrlStorageReceiveRespObject) {
                ((CtrlStorageReceiveRespObject) packet).getPayload().transferTo(bytes);
                return bytes.toByteArray();
            }
            if (packet instanceof PayloadPacket) {
                return ((PayloadPacket) packet).getPayload();
            }
            writeFields(new DataOutputStream(bytes), packet, packet.getDatas());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static EspObject decode(int type, int subtype, byte[] body) {
        // Checked before the table lookup, so these two type and subtype pairs always decode to a
        // PayloadPacket holding the whole body.
        if ((type == STORAGE_TRANSMIT_TYPE && subtype == STORAGE_TRANSMIT_SUBTYPE)
                || (type == FIRMWARE_UPDATE_TYPE && subtype == FIRMWARE_UPDATE_SUBTYPE)) {
            return new PayloadPacket(type, subtype, body);
        }
        // The key packs the type into the high byte and the subtype into the low byte; for the
        // storage transmit pair, 48 and 10 give 48 × 256 + 10 = 12298.
        Class<? extends EspObject> packetClass = PACKETS_BY_TYPE.get(key(type, subtype));
        if (packetClass == null) {
            throw new EspProtocolException("Unknown packet type " + type + ", subtype " + subtype);
        }
        EspObject packet = newInstance(packetClass);
        // This response carries its body as raw data, so it gets the bytes as a stream and skips
        // field parsing.
        if (packet instanceof CtrlStorageReceiveRespObject) {
            ((CtrlStorageReceiveRespObject) packet).setPayload(new ByteArrayInputStream(body));
            return packet;
        }
        try {
            // IOExceptions from field parsing, such as an EOFException when a value is shorter
            // than its type needs, are reported as EspProtocolException naming the packet class.
            readFields(new DataInputStream(new ByteArrayInputStream(body)), body.length, packet, packet.getDatas());
        } catch (IOException e) {
            throw new EspProtocolException("Malformed " + packetClass.getSimpleName() + ": " + e);
        }
        return packet;
    }

    private static void writeFields(DataOutputStream out, Object object, Map<Integer, EspPacketField> fields) throws IOException {
        // The TreeMap orders fields by ascending tag, so the order on the wire does not depend on
        // the iteration order of the packet's field map.
        for (Map.Entry<Integer, EspPacketField> entry : new TreeMap<>(fields).entrySet()) {
            EspPacketField field = entry.getValue();
            Optional<Object> value = get(object, field.getName());
            // An empty Optional or a null getter result counts as absent. Optional fields are then
            // left out entirely, and a missing mandatory field stops encoding.
            if (!value.isPresent()) {
                if (field.isMandatory()) {
                    throw new EspProtocolException(object.getClass().getSimpleName() + " misses mandatory field " + field.getName());
                }
                continue;
            }
            // The value is encoded into its own buffer first because its length has to be written
            // before it.
            ByteArrayOutputStream valueBytes = new ByteArrayOutputStream();
            writeValue(new DataOutputStream(valueBytes), field, value.get());
            out.writeByte(entry.getKey());
            out.writeShort(valueBytes.size());
            valueBytes.writeTo(out);
        }
    }

    /**
     * Numbers are cut to the field's width: INT8 writes only the low 8 bits of intValue, so 300
     * goes out as 44. STRING and INT8_ARR are written bare and rely on the field header for their
     * length.
     */
    private static void writeValue(DataOutputStream out, EspPacketField field, Object value) throws IOException {
        switch (field.getType()) {
            case INT8:
                out.writeByte(((Number) value).intValue());
                break;
            case INT16:
                out.writeShort(((Number) value).intValue());
                break;
            case INT32:
                out.writeInt(((Number) value).intValue());
                break;
            case INT64:
                out.writeLong(((Number) value).longValue());
                break;
            case FLOAT64:
                out.writeDouble(((Number) value).doubleValue());
                break;
            case STRING:
                out.write(((String) value).getBytes(StandardCharsets.UTF_8));
                break;
            case TIME:
                out.writeLong(((Date) value).getTime());
                break;
            case INT8_ARR:
                out.write((byte[]) value);
                break;
            case INT64_ARR:
                // Written with no count; the reader recovers the number of values from the field
                // length divided by 8.
                for (long each : (long[]) value) {
                    out.writeLong(each);
                }
                break;
            // Each element is encoded into its own buffer so that its byte length can precede its
            // fields. Elements use the field's element table, not the packet's table.
            case OBJ_ARR:
                int count = Array.getLength(value);
                out.writeShort(count);
                for (int i = 0; i < count; i++) {
                    ByteArrayOutputStream element = new ByteArrayOutputStream();
                    writeFields(new DataOutputStream(element), Array.get(value, i), field.getElementFields());
                    out.writeShort(element.size());
                    element.writeTo(out);
                }
                break;
            default:
                throw new EspProtocolException("Unsupported field type " + field.getType());
        }
    }

    /**
     * Reads tag, length and value triples until length bytes are used, where read counts the 3
     * header bytes plus the value. With length 10, a 4-byte value brings read to 7, and a
     * following 5-byte value brings it to 15, which exceeds 10 and fails.
     */
    private static void readFields(DataInputStream in, int length, Object object, Map<Integer, EspPacketField> fields) throws IOException {
        int read = 0;
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        while (read < length) {
            // Running out of bytes while reading a header throws EOFException, which decode
            // reports as a malformed packet.
            int tag = in.readUnsignedByte();
            int valueLength = in.readUnsignedShort();
            read += 3 + valueLength;
            if (read > length) {
                throw new EspProtocolException("Field " + tag + " runs past the end of " + object.getClass().getSimpleName());
            }
            byte[] value = new byte[valueLength];
            // The value bytes are consumed even for an unknown tag, which keeps the stream aligned
            // on the next field header.
            in.readFully(value);
            EspPacketField field = fields.get(tag);
            if (field == null) {
                continue;
            }
            set(object, field, readValue(new DataInputStream(new ByteArrayInputStream(value)), valueLength, field));
            seen.add(tag);
        }
        // Mandatory fields are checked only after the whole body is read, against the tags that
        // were actually set.
        for (Map.Entry<Integer, EspPacketField> entry : fields.entrySet()) {
            if (entry.getValue().isMandatory() && !seen.contains(entry.getKey())) {
                throw new EspProtocolException(object.getClass().getSimpleName() + " misses mandatory field " + entry.getValue().getName());
            }
        }
    }

    /**
     * Numeric types read a fixed width and ignore length, returning a boxed Byte, Short, Integer,
     * Long or Double for set to convert. A value shorter than its width throws EOFException.
     */
    private static Object readValue(DataInputStream in, int length, EspPacketField field) throws IOException {
        switch (field.getType()) {
            case INT8:
                return in.readByte();
            case INT16:
                return in.readShort();
            case INT32:
                return in.readInt();
            case INT64:
                return in.readLong();
            case FLOAT64:
                return in.readDouble();
            case STRING:
                byte[] text = new byte[length];
                in.readFully(text);
                return new String(text, StandardCharsets.UTF_8);
            case TIME:
                return new Date(in.readLong());
            case INT8_ARR:
                byte[] bytes = new byte[length];
                in.readFully(bytes);
                return bytes;
            case INT64_ARR:
                // Takes length / 8 values: 20 bytes give 2 longs, and the last 4 bytes are
                // ignored.
                long[] longs = new long[length / 8];
                for (int i = 0; i < longs.length; i++) {
                    longs[i] = in.readLong();
                }
                return longs;
            case OBJ_ARR:
                // Elements are read from the same stream as the count, and each readFields call
                // consumes exactly its elementLength bytes unless it throws.
                int count = in.readUnsignedShort();
                Object array = Array.newInstance(field.getElementClass(), count);
                for (int i = 0; i < count; i++) {
                    int elementLength = in.readUnsignedShort();
                    // The element class needs a no-argument constructor, like the packet classes.
                    Object element = newInstance(field.getElementClass());
                    readFields(in, elementLength, element, field.getElementFields());
                    Array.set(array, i, element);
                }
                return array;
            default:
                throw new EspProtocolException("Unsupported field type " + field.getType());
        }
    }

    /**
     * Finds the getter by name, so the field name errorCode calls getErrorCode(). A getter
     * returning Optional is passed through as is; any other result is wrapped, with null becoming
     * empty.
     */
    @SuppressWarnings("unchecked")
    private static Optional<Object> get(Object object, String name) {
        Method getter = method(object.getClass(), "get" + capitalized(name), 0);
        Object value = invoke(getter, object);
        if (value instanceof Optional) {
            return (Optional<Object>) value;
        }
        return Optional.ofNullable(value);
    }

    /**
     * The setter's single parameter type decides how a decoded number is converted, so the field's
     * width and the property's type may differ.
     */
    private static void set(Object object, EspPacketField field, Object value) {
        Method setter = method(object.getClass(), "set" + capitalized(field.getName()), 1);
        Class<?> parameter = setter.getParameterTypes()[0];
        invoke(setter, object, converted(value, parameter));
    }

    /**
     * Only numbers are converted; strings, dates and arrays pass unchanged. Narrowing keeps the
     * low bits and widening keeps the sign, so Byte -1 becomes int -1. For a boolean setter, any
     * non-zero value becomes true, and an unlisted parameter type gets the value as decoded.
     */
    private static Object converted(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == byte.class || type == Byte.class) return number.byteValue();
        if (type == short.class || type == Short.class) return number.shortValue();
        if (type == int.class || type == Integer.class) return number.intValue();
        if (type == long.class || type == Long.class) return number.longValue();
        if (type == double.class || type == Double.class) return number.doubleValue();
        if (type == boolean.class || type == Boolean.class) return number.intValue() != 0;
        return value;
    }

    /**
     * Searches public methods, inherited ones included, by name and parameter count only; if
     * several match, the first one in getMethods order is used. A missing accessor fails with
     * IllegalStateException.
     */
    private static Method method(Class<?> type, String name, int parameterCount) {
        for (Method each : type.getMethods()) {
            if (each.getName().equals(name) && each.getParameterCount() == parameterCount) {
                return each;
            }
        }
        throw new IllegalStateException(type.getSimpleName() + " has no " + name);
    }

    /**
     * An exception thrown by the accessor itself is rethrown as the cause of an
     * IllegalStateException, not wrapped in the reflective exception.
     */
    private static Object invoke(Method method, Object target, Object... arguments) {
        try {
            return method.invoke(target, arguments);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /**
     * Upper-cases only the first character; an empty name throws StringIndexOutOfBoundsException.
     */
    private static String capitalized(String name) {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Any reflective failure, such as a missing no-argument constructor or one that cannot be
     * accessed, becomes an IllegalStateException; from the static block this fails class
     * initialization.
     */
    private static <T> T newInstance(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A request whose body is raw data (a file sent to the storage, a firmware image) read from a
     * stream of the given length.
     */
    public static class PayloadPacket implements EspObject {

        private final int type;
        private final int subtype;
        private final byte[] payload;

        public PayloadPacket(int type, int subtype, byte[] payload) {
            this.type = type;
            this.subtype = subtype;
            this.payload = payload;
        }

        public static PayloadPacket read(int type, int subtype, InputStream data, int length) throws IOException {
            // readNBytes returns fewer bytes only at end of stream. Asking for 100 bytes from a
            // stream holding 60 therefore throws "Data ended after 60 of 100 bytes".
            byte[] payload = data.readNBytes(length);
            if (payload.length < length) {
                throw new EOFException("Data ended after " + payload.length + " of " + length + " bytes");
            }
            return new PayloadPacket(type, subtype, payload);
        }

        /**
         * Returns the stored array itself, and encodeBody sends exactly these bytes as the body.
         */
        public byte[] getPayload() {
            return payload;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public int getSubtype() {
            return subtype;
        }

        /**
         * Empty because encodeBody and decode treat this packet's body as raw bytes and never
         * parse its fields.
         */
        @Override
        public Map<Integer, EspPacketField> getDatas() {
            return Collections.emptyMap();
        }
    }

    /**
     * Masks each part to one byte so the result lies in 0..0xffff; type 0x20 with subtype 0 gives
     * 0x2000.
     */
    private static int key(int type, int subtype) {
        return (type & 0xff) << 8 | (subtype & 0xff);
    }
}
