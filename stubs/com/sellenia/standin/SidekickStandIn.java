// STAND-IN for a Sidekick (ESP) scanning device: answers greeting, info, scan mode, storage, time, log and firmware requests over TCP (the device is not rebuilt).
package com.sellenia.standin;

import com.sellenia.accesspoint.EspConnection;
import com.sellenia.esp2.packet.control.AbstractCtrlEspObject;
import com.sellenia.esp2.packet.control.CtrlDebugLogDumpObject;
import com.sellenia.esp2.packet.control.CtrlErrorObject;
import com.sellenia.esp2.packet.control.CtrlFirmwareUpdateRespObject;
import com.sellenia.esp2.packet.control.CtrlHandshakeHelloObject;
import com.sellenia.esp2.packet.control.CtrlHandshakeHelloRespObject;
import com.sellenia.esp2.packet.control.CtrlInfoInfoObject;
import com.sellenia.esp2.packet.control.CtrlInfoInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlModeSetScanModeObject;
import com.sellenia.esp2.packet.control.CtrlModeSetScanModeRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageDeleteObject;
import com.sellenia.esp2.packet.control.CtrlStorageDeleteRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageFileObject;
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
import com.sellenia.x.gi;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for a Sidekick (ESP) scanning device, which cannot be had here. It listens on this
 * machine and answers the control requests of the greeting, device info (no Wi-Fi NICs, spectrum
 * analyzers or BLE adapters; storage), scan mode, its storage (info, list, open and receive, save
 * and transmit, delete, move; the files of one directory, with their MD5 hashes) and time; a debug
 * log dump sends the log of the requests it handled on its debug channel, and a firmware update
 * image is kept in the directory as firmware-update.bin; any other request gets an error packet.
 * Its data and state channels accept connections and send nothing: it makes no measurements.
 * Start it with {@code java com.sellenia.standin.SidekickStandIn PORT DIRECTORY} and run the program
 * with {@code -Desp.host=localhost:PORT}.
 */
public class SidekickStandIn {

    private static final int ERROR_NOT_SUPPORTED = 1;
    private static final int ERROR_FAILED = 2;
    private static final int PROTOCOL_MAJOR_VERSION = 2;
    private static final int PROTOCOL_MINOR_VERSION = 0;
    private static final String FIRMWARE_FILE = "firmware-update.bin";

    private final ServerSocket serverSocket;
    private final ServerSocket dataChannel;
    private final ServerSocket stateChannel;
    private final ServerSocket debugChannel;
    private final BlockingQueue<Socket> debugConnections = new LinkedBlockingQueue<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final List<Socket> channelConnections = new ArrayList<>();
    private final File directory;
    private final AtomicInteger messageIds = new AtomicInteger(1);
    private final Map<Integer, File> openFiles = new ConcurrentHashMap<>();
    private File savedFile;
    private int saveRequestId;

    public SidekickStandIn(int port, File directory) throws IOException {
        this.serverSocket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        this.dataChannel = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        this.stateChannel = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        this.debugChannel = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        this.directory = directory;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void start() {
        Thread thread = new Thread(this::accept, "SidekickStandIn");
        thread.setDaemon(true);
        thread.start();
        for (ServerSocket channel : new ServerSocket[] {dataChannel, stateChannel}) {
            Thread channelThread = new Thread(() -> acceptChannel(channel), "SidekickStandIn-channel");
            channelThread.setDaemon(true);
            channelThread.start();
        }
        Thread debugThread = new Thread(() -> {
            while (!debugChannel.isClosed()) {
                try {
                    debugConnections.add(debugChannel.accept());
                } catch (IOException e) {
                    return;
                }
            }
        }, "SidekickStandIn-debug");
        debugThread.setDaemon(true);
        debugThread.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
        dataChannel.close();
        stateChannel.close();
        debugChannel.close();
        synchronized (channelConnections) {
            for (Socket each : channelConnections) {
                each.close();
            }
        }
    }

    private void acceptChannel(ServerSocket channel) {
        while (!channel.isClosed()) {
            try {
                Socket socket = channel.accept();
                synchronized (channelConnections) {
                    channelConnections.add(socket);
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> serve(socket), "SidekickStandIn-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            EspConnection connection = new EspConnection(socket);
            while (true) {
                gi request = connection.receive();
                log.add(new Date() + " " + request.getClass().getSimpleName());
                gi response = answer(request);
                if (response != null) {
                    connection.send(response);
                }
            }
        } catch (EOFException e) {
            // the host closed the connection
        } catch (IOException | RuntimeException e) {
            // a broken connection ends this client only
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private gi answer(gi request) {
        int requestId = request instanceof AbstractCtrlEspObject ? ((AbstractCtrlEspObject) request).getId().orElse(0) : 0;
        try {
            if (request instanceof CtrlHandshakeHelloObject) {
                CtrlHandshakeHelloRespObject response = new CtrlHandshakeHelloRespObject();
                response.setRequestId(requestId);
                response.setVersionMajor((byte) PROTOCOL_MAJOR_VERSION);
                response.setVersionMinor((byte) PROTOCOL_MINOR_VERSION);
                return withId(response);
            }
            if (request instanceof CtrlInfoInfoObject) {
                CtrlInfoInfoRespObject response = new CtrlInfoInfoRespObject();
                response.setRequestId(requestId);
                response.setVendor("Stand-in");
                response.setModel("Sidekick stand-in");
                response.setFirmware("2.0.0");
                response.setSerial("STANDIN-1");
                response.setDataChPort(dataChannel.getLocalPort());
                response.setStateChPort(stateChannel.getLocalPort());
                response.setDebugChPort(debugChannel.getLocalPort());
                response.setWifiNicCount(0);
                response.setSpecAnCount(0);
                response.setBtAdapterCount(0);
                response.setStorageAvailable(1);
                return withId(response);
            }
            if (request instanceof CtrlModeSetScanModeObject) {
                CtrlModeSetScanModeRespObject response = new CtrlModeSetScanModeRespObject();
                response.setRequestId(requestId);
                return withId(response);
            }
            if (request instanceof CtrlTimeTimeObject) {
                CtrlTimeTimeRespObject response = new CtrlTimeTimeRespObject();
                response.setRequestId(requestId);
                response.setTime(new Date());
                return withId(response);
            }
            if (request instanceof CtrlStorageInfoObject) {
                CtrlStorageInfoRespObject response = new CtrlStorageInfoRespObject();
                response.setRequestId(requestId);
                response.setTotal(directory.getTotalSpace());
                response.setUsed(directory.getTotalSpace() - directory.getUsableSpace());
                return withId(response);
            }
            if (request instanceof CtrlStorageListObject) {
                CtrlStorageListRespObject response = new CtrlStorageListRespObject();
                response.setRequestId(requestId);
                response.setFiles(list(resolve(((CtrlStorageListObject) request).getPath().orElse(""))));
                return withId(response);
            }
            if (request instanceof CtrlStorageOpenObject) {
                File file = resolve(((CtrlStorageOpenObject) request).getPath().get());
                if (!file.isFile()) {
                    throw new IOException("No such file: " + file.getName());
                }
                openFiles.put(requestId, file);
                CtrlStorageOpenRespObject response = new CtrlStorageOpenRespObject();
                response.setRequestId(requestId);
                return withId(response);
            }
            if (request instanceof CtrlStorageReceiveObject) {
                File file = openFiles.remove(((CtrlStorageReceiveObject) request).getRequestId().get());
                if (file == null) {
                    throw new IOException("No open file for this session");
                }
                CtrlStorageReceiveRespObject response = new CtrlStorageReceiveRespObject();
                response.setPayload(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
                return withId(response);
            }
            if (request instanceof CtrlDebugLogDumpObject) {
                // The log goes out on the debug channel, which the host opened before asking
                Socket debug = debugConnections.poll(5, TimeUnit.SECONDS);
                if (debug != null) {
                    try (Socket closing = debug) {
                        closing.getOutputStream().write((String.join("\n", log) + "\n").getBytes(StandardCharsets.UTF_8));
                    }
                }
                return null;
            }
            if (request instanceof EspConnection.PayloadPacket && request.getType() == EspConnection.FIRMWARE_UPDATE_TYPE) {
                // The image is kept, not run: the stand-in has no firmware
                File firmware = new File(directory, FIRMWARE_FILE);
                Files.write(firmware.toPath(), ((EspConnection.PayloadPacket) request).getPayload());
                return withId(new CtrlFirmwareUpdateRespObject());
            }
            if (request instanceof CtrlStorageSaveObject) {
                savedFile = resolve(((CtrlStorageSaveObject) request).getPath().get());
                saveRequestId = requestId;
                CtrlStorageSaveRespObject response = new CtrlStorageSaveRespObject();
                response.setRequestId(requestId);
                return withId(response);
            }
            if (request instanceof EspConnection.PayloadPacket && request.getType() == EspConnection.STORAGE_TRANSMIT_TYPE) {
                if (savedFile == null) {
                    throw new IOException("No file saved for this data");
                }
                savedFile.getParentFile().mkdirs();
                Files.write(savedFile.toPath(), ((EspConnection.PayloadPacket) request).getPayload());
                CtrlStorageTransmitRespObject response = new CtrlStorageTransmitRespObject();
                response.setRequestId(saveRequestId);
                response.setHash(md5(savedFile));
                savedFile = null;
                return withId(response);
            }
            if (request instanceof CtrlStorageDeleteObject) {
                Files.delete(resolve(((CtrlStorageDeleteObject) request).getPath().get()).toPath());
                CtrlStorageDeleteRespObject response = new CtrlStorageDeleteRespObject();
                response.setRequestId(requestId);
                return withId(response);
            }
            if (request instanceof CtrlStorageMoveObject) {
                CtrlStorageMoveObject move = (CtrlStorageMoveObject) request;
                Files.move(resolve(move.getSource().get()).toPath(), resolve(move.getDestination().get()).toPath());
                CtrlStorageMoveRespObject response = new CtrlStorageMoveRespObject();
                response.setRequestId(requestId);
                return withId(response);
            }
            return error(requestId, ERROR_NOT_SUPPORTED, "Not supported by the stand-in: " + request.getClass().getSimpleName());
        } catch (IOException e) {
            return failed(request, requestId, e.toString());
        } catch (InterruptedException e) {
            return error(requestId, ERROR_FAILED, e.toString());
        }
    }

    /**
     * A storage request that fails is answered with its own response carrying the error code, as
     * the program reads it; any other request with an error packet.
     */
    private gi failed(gi request, int requestId, String text) {
        String responseName = request instanceof EspConnection.PayloadPacket ? CtrlStorageTransmitRespObject.class.getName()
                : request.getClass().getName().replace("Object", "RespObject");
        try {
            AbstractCtrlEspObject response = (AbstractCtrlEspObject) Class.forName(responseName).getDeclaredConstructor().newInstance();
            response.getClass().getMethod("setRequestId", int.class).invoke(response, requestId);
            response.getClass().getMethod("setErrorCode", int.class).invoke(response, ERROR_FAILED);
            response.getClass().getMethod("setError", String.class).invoke(response, text);
            return withId(response);
        } catch (ReflectiveOperationException noErrorFields) {
            return error(requestId, ERROR_FAILED, text);
        }
    }

    private File resolve(String path) throws IOException {
        File file = new File(directory, path).getCanonicalFile();
        if (!file.toPath().startsWith(directory.getCanonicalFile().toPath())) {
            throw new IOException("Outside the storage: " + path);
        }
        return file;
    }

    private static CtrlStorageFileObject[] list(File folder) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IOException("No such folder: " + folder.getName());
        }
        List<CtrlStorageFileObject> result = new ArrayList<>();
        for (File each : files) {
            CtrlStorageFileObject file = new CtrlStorageFileObject();
            file.setName(each.getName());
            file.setType(each.isDirectory() ? CtrlStorageFileObject.TYPE_DIRECTORY : CtrlStorageFileObject.TYPE_FILE);
            file.setSize(each.length());
            file.setLastModified(new Date(each.lastModified()));
            if (each.isFile()) {
                file.setHash(md5(each));
            }
            result.add(file);
        }
        return result.toArray(new CtrlStorageFileObject[0]);
    }

    private static String md5(File file) throws IOException {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private CtrlErrorObject error(int requestId, int code, String text) {
        CtrlErrorObject error = new CtrlErrorObject();
        error.setRequestId(requestId);
        error.setErrorCode(code);
        error.setError(text);
        return withId(error);
    }

    private <T extends AbstractCtrlEspObject> T withId(T packet) {
        packet.setId(messageIds.getAndIncrement());
        return packet;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        SidekickStandIn standIn = new SidekickStandIn(Integer.parseInt(args[0]), new File(args[1]));
        standIn.start();
        Thread.currentThread().join();
    }
}
