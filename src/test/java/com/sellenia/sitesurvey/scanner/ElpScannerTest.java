package com.sellenia.sitesurvey.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.domainlanguage.time.TimePoint;
import com.sellenia.epelibs.elp.ElpParser;
import com.sellenia.rssinormalization.service.ConversionService;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.wifi.MACAddress;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;

import org.junit.Test;

public class ElpScannerTest {

    private static final byte[] TAG = {0x00, 0x11, 0x22, 0x33, 0x44, 0x55};

    @Test
    public void tagPacketOverUdpBecomesScanningAndIsAcknowledged() throws Exception {
        int port;
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        ElpScanner scanner = new ElpScanner(new JavaNioDatagramChannelfactory(), () -> TimePoint.from(100_000L), Runnable::run,
                ConversionService.create().getRssiNormalizationData(), 5);
        scanner.setPort(port);
        scanner.activate();
        try (DatagramSocket tag = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            tag.setSoTimeout(5000);
            scanner.allow(new ElpDevice(MACAddress.from(TAG), "", 3, "", ""));

            ByteBuffer packet = ByteBuffer.allocate(ElpParser.HEADER_SIZE + ElpParser.DEVICE_SIZE + 2 * ElpParser.RSSI_DATA_SIZE);
            ElpParser.generateRssiHeader(packet, (short) 9, 5000, (short) (ElpParser.DEVICE_SIZE + 2 * ElpParser.RSSI_DATA_SIZE));
            ElpParser.generateDevice(packet, TAG, (short) 3, (short) 300, (short) 90, (short) 1, (short) 0, (short) 5, true, (short) 0);
            ElpParser.generateRssiData(packet, new byte[] {1, 2, 3, 4, 5, 6}, (short) -61, (short) 6, (short) 0, 4000);
            ElpParser.generateRssiData(packet, new byte[] {1, 2, 3, 4, 5, 7}, (short) -75, (short) 11, (short) 0, 5000);
            tag.send(new DatagramPacket(packet.array(), packet.position(), new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));

            List<Scanning> scannings = scanner.scan();

            assertEquals(1, scannings.size());
            assertEquals(2, scannings.get(0).getMeasurements().size());
            DatagramPacket ack = new DatagramPacket(new byte[64], 64);
            tag.receive(ack);
            ElpParser.Header header = ElpParser.parseHeader(ByteBuffer.wrap(ack.getData(), 0, ack.getLength()));
            assertEquals(ElpParser.TYPE_ACK, header.type);
            assertEquals(9, header.sequence);
        } finally {
            scanner.deactivate();
        }
        assertTrue(!scanner.isValid());
    }
}
