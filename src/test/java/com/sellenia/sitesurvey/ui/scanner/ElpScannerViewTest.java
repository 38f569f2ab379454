/*
 * Tests the ELP scanner view against a real scanner on a loopback UDP port. The test sends two
 * identical packets from one tag, then reads the view's table model: it expects one row for the
 * tag with an editable allow flag. Ticking the flag makes the scanner allow that device, and
 * unticking clears it. The scanner runs on a fixed clock and runs handed-off work inline, so the
 * table can be read right after scan() with no waiting.
 */
package com.sellenia.sitesurvey.ui.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.domainlanguage.time.TimePoint;
import com.sellenia.epelibs.elp.ElpParser;
import com.sellenia.rssinormalization.service.ConversionService;
import com.sellenia.sitesurvey.scanner.ElpDevice;
import com.sellenia.sitesurvey.scanner.ElpScanner;
import com.sellenia.sitesurvey.scanner.JavaNioDatagramChannelfactory;
import com.sellenia.wifi.MACAddress;

import java.awt.Component;
import java.awt.Container;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.Test;

public class ElpScannerViewTest {

    private static final byte[] TAG = {0x00, 0x11, 0x22, 0x33, 0x44, 0x55};

    @Test
    public void tagSeenTwiceIsListedOnceAndTickingAllowLetsItThroughUntilUnticked() throws Exception {
        int port;
        // Binding to port 0 picks a free port; the probe socket closes before the scanner is given
        // that port.
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        // The clock always returns 100 000 ms, and Runnable::run executes any handed-off task on
        // the calling thread.
        ElpScanner scanner = new ElpScanner(new JavaNioDatagramChannelfactory(), () -> TimePoint.from(100_000L), Runnable::run,
                ConversionService.create().getRssiNormalizationData(), 5);
        scanner.setPort(port);
        ElpScannerView view = new ElpScannerView();
        view.setScanner(scanner);
        // The table model is taken before activation so the rows it shows come only from the
        // packets sent below.
        TableModel table = tableOf((Container) view.getComponent());
        scanner.activate();
        try (DatagramSocket tag = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The same tag is sent twice, with sequence numbers 1 and 2, to show it is listed once
            // rather than per packet.
            for (short sequence = 1; sequence <= 2; sequence++) {
                // One packet holds a header, one device record and one RSSI record, and the
                // header's length field counts the last two.
                ByteBuffer packet = ByteBuffer.allocate(ElpParser.HEADER_SIZE + ElpParser.DEVICE_SIZE + ElpParser.RSSI_DATA_SIZE);
                ElpParser.generateRssiHeader(packet, sequence, 5000, (short) (ElpParser.DEVICE_SIZE + ElpParser.RSSI_DATA_SIZE));
                ElpParser.generateDevice(packet, TAG, (short) 3, (short) 300, (short) 90, (short) 1, (short) 0, (short) 5, true, (short) 0);
                ElpParser.generateRssiData(packet, new byte[] {1, 2, 3, 4, 5, 6}, (short) -61, (short) 6, (short) 0, 4000);
                tag.send(new DatagramPacket(packet.array(), packet.position(), new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
                // Each scan gives no result while the tag is not allowed; it only reaches the
                // view's table.
                assertTrue(scanner.scan().isEmpty());
            }
        } finally {
            scanner.deactivate();
        }

        // Column 1 holds the tag's MAC address and column 2 its allow flag, which is the only
        // editable cell checked here.
        assertEquals(1, table.getRowCount());
        assertEquals(MACAddress.from(TAG), table.getValueAt(0, 1));
        assertEquals(Boolean.FALSE, table.getValueAt(0, 2));
        assertTrue(table.isCellEditable(0, 2));
        assertFalse(table.isCellEditable(0, 0));

        table.setValueAt(Boolean.TRUE, 0, 2);

        // Ticking the flag reaches the scanner: a device with the tag's MAC address is now
        // allowed.
        assertTrue(scanner.isAllowed(new ElpDevice(MACAddress.from(TAG), "", 3, "", "")));
        assertEquals(Boolean.TRUE, table.getValueAt(0, 2));

        table.setValueAt(Boolean.FALSE, 0, 2);

        assertEquals(Boolean.FALSE, table.getValueAt(0, 2));
    }

    /**
     * Returns the model of the table shown in the first scroll pane among the panel's direct
     * children, or fails the test if there is none.
     */
    private static TableModel tableOf(Container panel) {
        for (Component component : panel.getComponents()) {
            if (component instanceof JScrollPane) {
                return ((JTable) ((JScrollPane) component).getViewport().getView()).getModel();
            }
        }
        throw new AssertionError("no table in the view");
    }
}
