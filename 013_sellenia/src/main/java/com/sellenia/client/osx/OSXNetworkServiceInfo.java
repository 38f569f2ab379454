/*
 * Runs the macOS networksetup -listallhardwareports command and parses its blocks of hardware
 * port, device and Ethernet address lines into OSXNetworkServiceInfoElement objects.
 * listNetworkServices holds the parser, and the two map methods key its output by MAC address.
 * Each public getNetworkServicesInfoElements overload finds the internal adapter's MAC address
 * from a different source and passes it to a private overload. That overload excludes the adapter,
 * keeps "en" devices with accepted port names, and sorts the result. Every call starts a new
 * process, so results reflect the system at the time of the call.
 */
package com.sellenia.client.osx;

import com.sellenia.client.ScanningInterface;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.sitesurvey.scanner.osx.OSXCoreWLANScanner;
import com.sellenia.sitesurvey.scanning.ConnectedScanningInterfaces;
import com.sellenia.wifi.MACAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;

import org.apache.log4j.Logger;

public class OSXNetworkServiceInfo {

    private static final Logger LOGGER = Logger.getLogger(OSXNetworkServiceInfo.class);

    /**
     * One builder is shared; each start() call launches a new networksetup process with these
     * arguments.
     */
    private static final ProcessBuilder processBuilder = new ProcessBuilder("networksetup",
            "-listallhardwareports");

    public static Map<MACAddress, OSXNetworkServiceInfoElement> getNetworkServicesInfoMap() {
        // Elements are reduced to one per MAC address before collecting, because Collectors.toMap
        // throws IllegalStateException on duplicate keys.
        return listNetworkServices().stream()
                .filter(CollectionUtils.distinctByKey(OSXNetworkServiceInfoElement::getMacAddress))
                .collect(Collectors.toMap(OSXNetworkServiceInfoElement::getMacAddress, Function.identity()));
    }

    public static Map<MACAddress, OSXNetworkServiceInfoElement> getNetworkOrEthernetServicesInfoMap() {
        // Same as getNetworkServicesInfoMap, but also drops names rejected by
        // hasNetworkOrEthernetHardWarePortName. Unlike hasValidHardWarePortName, that filter keeps
        // Ethernet ports.
        return listNetworkServices().stream()
                .filter(CollectionUtils.distinctByKey(OSXNetworkServiceInfoElement::getMacAddress))
                .filter(hasNetworkOrEthernetHardWarePortName())
                .collect(Collectors.toMap(OSXNetworkServiceInfoElement::getMacAddress, Function.identity()));
    }

    public static List<OSXNetworkServiceInfoElement> getNetworkServicesInfoElements(
            final ScannerService scannerService) {
        // filter internal adapter
        MACAddress macOSXAdapter = null;
        // Only the first OSXCoreWLANScanner supplies the adapter MAC address. With none, the
        // address stays null, the Optional is empty, and the private overload returns an empty
        // list.
        for (final Scanner scanner : scannerService.listScanners()) {
            if (scanner instanceof OSXCoreWLANScanner) {
                final OSXCoreWLANScanner osxCoreWLANScanner = (OSXCoreWLANScanner) scanner;
                macOSXAdapter = osxCoreWLANScanner.getScanningUnit().getMacAddress();
                break;
            }
        }
        return getNetworkServicesInfoElements(Optional.ofNullable(macOSXAdapter));
    }

    /**
     * Takes the MAC address of the first connected scanning interface. The property's values must
     * not be empty, or iterator().next() throws NoSuchElementException.
     */
    public static List<OSXNetworkServiceInfoElement>
    getNetworkServicesInfoElements(final ConnectedScanningInterfaces connectedScanningInterfaces) {
        // filter internal adapter
        final Optional<MACAddress> optionalMACAddress = Optional.ofNullable(connectedScanningInterfaces
                .connectedScanningInterfacesProperty().values().iterator().next().getScanningUnit().getMacAddress());
        return getNetworkServicesInfoElements(optionalMACAddress);
    }

    /**
     * Uses the first CardScanner among the connected scanners. At least one must be present, or
     * get(0) on the collected list throws.
     */
    public static List<OSXNetworkServiceInfoElement>
    getNetworkServicesInfoElements(
            final ObservableList<Scanner> connectedScanners) {
        // filter internal adapter
        final Optional<MACAddress> macAddress =
                Optional.ofNullable(connectedScanners.filtered(v -> v instanceof CardScanner)
                        .stream().map(v -> (CardScanner) v).collect(Collectors.toList()).get(0)
                        .getScanningInterface().getScanningUnit().getMacAddress());
        return getNetworkServicesInfoElements(macAddress);
    }

    private static List<OSXNetworkServiceInfoElement>
    getNetworkServicesInfoElements(final Optional<MACAddress> macAddress) {

        // Keeps an element only when an adapter MAC is known and differs from the element's own,
        // so an empty Optional drops every element. It then keeps device names starting with "en",
        // removes excluded port names, and sorts by hardware port name. With the sample output
        // below, Wi-Fi on en0 passes unless it is the internal adapter, and Bluetooth PAN on en1
        // is dropped by name.
        final List<OSXNetworkServiceInfoElement> result =
                getNetworkServicesInfoMap().values().stream()
                        .filter(v -> macAddress.isPresent() ? !v.getMacAddress().equals(macAddress.get()) : false)
                        .filter(v -> v.getDeviceName().startsWith("en"))
                        .filter(hasValidHardWarePortName())
                        .sorted(new Comparator<OSXNetworkServiceInfoElement>() {
                                    @Override
                                    public int compare(final OSXNetworkServiceInfoElement o1,
                                            final OSXNetworkServiceInfoElement o2) {
                                        // Uses String.compareTo, so the ordering is case-sensitive
                                        // and lexicographic.
                                        return o1.getHardWarePortName().compareTo(o2.getHardWarePortName());
                                    }
                                }
                        )
                        .collect(Collectors.toList());

        LOGGER.debug("filtered internal adapter: " + macAddress.orElse(null));
        LOGGER.debug("network service elements : " + result);

        return result;
    }

    /**
     * Reads stdout as a state machine. START waits for "Hardware Port:", HW_PORT_OK waits for
     * "Device:", and DEVICE_OK waits for "Ethernet Address:". Any other line is skipped without a
     * change of state. An element is stored only after all three lines appear in that order.
     */
    private static List<OSXNetworkServiceInfoElement> listNetworkServices() {
        final List<OSXNetworkServiceInfoElement> result = new ArrayList<>();

        try {
            final Process process = processBuilder.start();
            try (final BufferedReader stdout =
                         new BufferedReader(new InputStreamReader((process.getInputStream())))) {
                NetworkServiceParserState currentState = NetworkServiceParserState.START;
                String line = null;
                OSXNetworkServiceInfoElement networkServiceInfoElement = null;

                while ((line = stdout.readLine()) != null) {
                    switch (currentState) {
                        case START:
                            // A new element is created for every line read while in START. Only
                            // the one whose line matched the port key carries on into later
                            // states.
                            networkServiceInfoElement = new OSXNetworkServiceInfoElement();
                            if (line.startsWith(KEY_HARDWARE_PORT)) {
                                networkServiceInfoElement.setHardWarePortName(getTrimmedValueOfLine(line));
                                currentState = NetworkServiceParserState.HW_PORT_OK;
                            }
                            break;
                        case HW_PORT_OK:
                            if (line.startsWith(KEY_DEVICE)) {
                                networkServiceInfoElement.setDeviceName(getTrimmedValueOfLine(line));
                                currentState = NetworkServiceParserState.DEVICE_OK;
                            }
                            break;
                        case DEVICE_OK:
                            if (line.startsWith(KEY_ETHERNET_ADDRESS)) {
                                String addr = getTrimmedValueOfLine(line);
                                // A value of "N/A", or one shorter than 17 characters, abandons
                                // the block and returns to START, as with the sample's Thunderbolt
                                // Bridge. The break exits only the switch, and the check below
                                // then finds START.
                                if (addr.equalsIgnoreCase(NOT_AVAILABLE) || addr.length() < MIN_ETHERNET_ENTRY_LENGTH) {
                                    currentState = NetworkServiceParserState.START;
                                    break;
                                }
                                // Only the first 17 characters are parsed, so text after the
                                // address is ignored. A value such as "aa:aa:aa:aa:aa:aa" is
                                // exactly 17 characters long.
                                networkServiceInfoElement.setMacAddress(MACAddress
                                        .parse(addr.substring(0, MIN_ETHERNET_ENTRY_LENGTH))
                                );
                                currentState = NetworkServiceParserState.ETHERNET_OK;
                            }
                            break;
                    }
                    // Checked after the switch so that the completed element is stored, and the
                    // state reset, on the same line that finished it.
                    if (currentState == NetworkServiceParserState.ETHERNET_OK) {
                        result.add(networkServiceInfoElement);
                        currentState = NetworkServiceParserState.START;
                    }
                }
                // likely unable to parse
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException inside the read loop stops parsing. Elements added
                // before it are still returned, and the try-with-resources closes the reader.
                LOGGER.error(e.getMessage());
            }

            // unable to read DATA StreamReader
        } catch (IOException e) {
            // If the process cannot be started or its output cannot be read, the error is logged
            // and whatever was collected, possibly nothing, is returned.
            LOGGER.error(e.getMessage());
        }
        return result;
    }

    private static String getTrimmedValueOfLine(String line) {
        // Cuts after the first colon only, so colons inside the value survive. For example,
        // "Ethernet Address: aa:aa:aa:aa:aa:aa" yields "aa:aa:aa:aa:aa:aa" once trimmed.
        return line.substring(line.indexOf(KEY_VALUE_SEPARATOR) + 1, line.length()).trim();
    }

    private static Predicate<OSXNetworkServiceInfoElement> hasValidHardWarePortName() {
        // The substring tests are case-sensitive. Because "Ethernet" is excluded here, the element
        // lists returned by getNetworkServicesInfoElements contain no port whose name includes it.
        return v -> !v.getHardWarePortName().contains("Bluetooth")
                && !v.getHardWarePortName().contains("Thunderbolt")
                && !v.getHardWarePortName().contains("Display")
                && !v.getHardWarePortName().contains("iPhone")
                && !v.getHardWarePortName().contains("iPad")
                && !v.getHardWarePortName().contains("Ethernet")
                && !v.getHardWarePortName().contains("USB 10/100/1000 LAN");
    }

    private static Predicate<OSXNetworkServiceInfoElement> hasNetworkOrEthernetHardWarePortName() {
        // Same exclusions as hasValidHardWarePortName except "Ethernet", so ports with that word
        // in their name are kept.
        return v -> !v.getHardWarePortName().contains("Bluetooth")
                && !v.getHardWarePortName().contains("Thunderbolt")
                && !v.getHardWarePortName().contains("Display")
                && !v.getHardWarePortName().contains("iPhone")
                && !v.getHardWarePortName().contains("iPad")
                && !v.getHardWarePortName().contains("USB 10/100/1000 LAN");
    }

    // Sample Structured Output of networkSetup -listallhardwareports
    //
    // Hardware Port: Wi-Fi
    // Device: en0
    // Ethernet Address: aa:aa:aa:aa:aa:aa
    //
    // Hardware Port: Thunderbolt Bridge
    // Device: bridge0
    // Ethernet Address: N/A
    //
    // VLAN Configurations
    // ===================
    // ---
    // Hardware Port: Bluetooth PAN
    // Device: en1
    // Ethernet Address: aa:aa:aa:aa:aa:aa

    private static final String KEY_HARDWARE_PORT = "Hardware Port:";
    private static final String KEY_DEVICE = "Device:";
    private static final String KEY_ETHERNET_ADDRESS = "Ethernet Address:";
    /**
     * Held as an int character code, so indexOf(int) searches for the single character.
     */
    private static final int KEY_VALUE_SEPARATOR = ':';

    private static final String NOT_AVAILABLE = "N/A";

    /**
     * Six two-digit hex pairs plus five separators: 6×2+5 = 17, the length of a colon-separated
     * MAC address.
     */
    private static final int MIN_ETHERNET_ENTRY_LENGTH = 17;
}
