/*
 * Runs a real ELP scanner on a loopback UDP port and plays a tag through a second datagram socket.
 * Each test builds packets with the parser's generators and reads back acknowledgements. The tests
 * show four behaviours: an allowed tag's packet becomes a scanning and is acknowledged with its
 * sequence number, and a repeated sequence is acknowledged again without a second scanning. A tag
 * that is not allowed gets neither. While the port is held by another scanner, scanning fails
 * until the port is set again.
 */
package com.sellenia.sitesurvey.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.domainlanguage.time.TimePoint;
import com.sellenia.client.ScanFailedException;
import com.sellenia.epelibs.elp.ElpParser;
import com.sellenia.rssinormalization.service.ConversionService;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.wifi.MACAddress;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ElpScannerTest {

    /**
     * MAC of the simulated tag. It is both allowed on the scanner and written into the device
     * record of every packet, so the two must stay equal.
     */
    private static final byte[] TAG = {0x00, 0x11, 0x22, 0x33, 0x44, 0x55};

    private ElpScanner scanner;
    private DatagramSocket tag;
    private int port;

    @Before
    public void setUp() throws Exception {
        // Binds an ephemeral loopback port only to learn a free port number, then releases it so
        // the scanner can bind that number itself.
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        // Runnable::run makes the scanner run its handed-off work on the calling thread, so a scan
        // sees the packet handling without waiting on another thread.
        scanner = new ElpScanner(new JavaNioDatagramChannelfactory(), () -> TimePoint.from(100_000L), Runnable::run,
                ConversionService.create().getRssiNormalizationData(), 5);
        // The port is set before activate, and every packet and acknowledgement in these tests
        // goes through it.
        scanner.setPort(port);
        scanner.activate();
        tag = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // A five-second receive timeout makes a missing acknowledgement fail the test instead of
        // hanging it.
        tag.setSoTimeout(5000);
    }

    @After
    public void tearDown() {
        tag.close();
        scanner.deactivate();
    }

    @Test
    public void tagPacketOverUdpBecomesScanningAndIsAcknowledged() throws Exception {
        // Without this allow call the tag's packets are dropped unacknowledged, as
        // packetOfADeviceNotAllowedIsNeitherMeasuredNorAcknowledged shows.
        scanner.allow(new ElpDevice(MACAddress.from(TAG), "", 3, "", ""));
        send((short) 9);

        List<Scanning> scannings = scanner.scan();

        assertEquals(1, scannings.size());
        // Two measurements, one for each RSSI record that send writes after the device record.
        assertEquals(2, scannings.get(0).getMeasurements().size());
        // The acknowledgement carries the sequence number of the packet it answers, here 9.
        assertEquals(9, receiveAck().sequence);
    }

    @Test
    public void repeatedPacketIsAcknowledgedAgainButNotMeasuredTwice() throws Exception {
        scanner.allow(new ElpDevice(MACAddress.from(TAG), "", 3, "", ""));
        send((short) 4);
        assertEquals(1, scanner.scan().size());
        // Drains the first acknowledgement so that the receive below reads the one for the
        // repeated packet.
        receiveAck();

        send((short) 4);

        // The same sequence number, 4, from the same tag yields no new scanning.
        assertTrue(scanner.scan().isEmpty());
        assertEquals(4, receiveAck().sequence);
    }

    @Test
    public void packetOfADeviceNotAllowedIsNeitherMeasuredNorAcknowledged() throws Exception {
        send((short) 1);

        assertTrue(scanner.scan().isEmpty());
        // No acknowledgement is expected, so a short 300 ms timeout is enough. The
        // SocketTimeoutException is the passing outcome.
        tag.setSoTimeout(300);
        try {
            receiveAck();
            fail("acknowledged a device that is not allowed");
        } catch (SocketTimeoutException expected) {
        }
    }

    /**
     * Guards against a scan that blocks forever while the port is taken.
     */
    @Test(timeout = 10000)
    public void portInUseFailsTheScanUntilThePortIsSetAgain() throws Exception {
        // A second scanner on the same port number, while the first one from setUp still holds
        // that port.
        ElpScanner second = new ElpScanner(new JavaNioDatagramChannelfactory(), () -> TimePoint.from(100_000L), Runnable::run,
                ConversionService.create().getRssiNormalizationData(), 5);
        second.setPort(port);
        second.activate();
        try {
            try {
                // With the port already bound, scan must throw ScanFailedException rather than
                // return an empty list.
                second.scan();
                fail("scanned although the port was in use");
            } catch (ScanFailedException expected) {
            }

            // Deactivating the first scanner frees the port, and setting the port again on the
            // second one lets its next scan bind and receive.
            scanner.deactivate();
            second.setPort(port);
            second.allow(new ElpDevice(MACAddress.from(TAG), "", 3, "", ""));
            send((short) 2);

            assertEquals(1, second.scan().size());
        } finally {
            // The second scanner is deactivated even when an assertion fails, so its port does not
            // stay bound.
            second.deactivate();
        }
    }

    private void send(short sequence) throws Exception {
        // The buffer holds exactly one header, one device record and two RSSI records.
        ByteBuffer packet = ByteBuffer.allocate(ElpParser.HEADER_SIZE + ElpParser.DEVICE_SIZE + 2 * ElpParser.RSSI_DATA_SIZE);
        // The header's length field counts only what follows the header: one device record and two
        // RSSI records.
        ElpParser.generateRssiHeader(packet, sequence, 5000, (short) (ElpParser.DEVICE_SIZE + 2 * ElpParser.RSSI_DATA_SIZE));
        ElpParser.generateDevice(packet, TAG, (short) 3, (short) 300, (short) 90, (short) 1, (short) 0, (short) 5, true, (short) 0);
        ElpParser.generateRssiData(packet, new byte[] {1, 2, 3, 4, 5, 6}, (short) -61, (short) 6, (short) 0, 4000);
        ElpParser.generateRssiData(packet, new byte[] {1, 2, 3, 4, 5, 7}, (short) -75, (short) 11, (short) 0, 5000);
        // packet.position() is the number of bytes the generators wrote, so only the filled part
        // of the array is sent.
        tag.send(new DatagramPacket(packet.array(), packet.position(), new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
    }

    private ElpParser.Header receiveAck() throws Exception {
        // A 64-byte buffer; ack.getLength() below limits parsing to the bytes actually received.
        DatagramPacket ack = new DatagramPacket(new byte[64], 64);
        tag.receive(ack);
        ElpParser.Header header = ElpParser.parseHeader(ByteBuffer.wrap(ack.getData(), 0, ack.getLength()));
        // Any reply other than an acknowledgement fails the test before its sequence number is
        // read.
        assertEquals(ElpParser.TYPE_ACK, header.type);
        return header;
    }
}
