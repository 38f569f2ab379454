/*
 * Runs the macOS networksetup -listallhardwareports command and parses its output into hardware
 * port, device and MAC records, then offers filtered views of them. listNetworkServices drives a
 * state machine over the output lines. The map methods key its records by MAC address. The list
 * methods drop the adapter of the connected scanner, keep en devices with an accepted port name
 * and sort by port name. Every public call runs the command again, and no result is cached.
 */
package com.sellenia.client.osx;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OSXNetworkServiceInfo {

    private static final Logger LOGGER = LoggerFactory.getLogger(OSXNetworkServiceInfo.class);

    /**
     * Shared by all calls; each start() launches a new networksetup process with the same
     * arguments.
     */
    private static final ProcessBuilder processBuilder = new ProcessBuilder("networksetup",
            "-listallhardwareports");

    private static final String KEY_HARDWARE_PORT = "Hardware Port:";
    private static final String KEY_DEVICE = "Device:";
    private static final String KEY_ETHERNET_ADDRESS = "Ethernet Address:";

    private static final int KEY_VALUE_SEPARATOR = ':';

    private static final String NOT_AVAILABLE = "N/A";

    /**
     * Tokens shorter than this are rejected, and longer ones are cut to this many characters
     * before MACAddress.parse.
     */
    private static final int MIN_ETHERNET_ENTRY_LENGTH = 17;

    /**
     * the list of all available services <br>
     *
     * @return es werden die Netzwerkdienste bzw. deren Informationen als map
     *         zur&uuml;ckgegeben.
     */
    public static Map<MACAddress, OSXNetworkServiceInfoElement> getNetworkServicesInfoMap() {

        // The distinctByKey filter on the MAC address runs before Collectors.toMap, which throws
        // IllegalStateException on a duplicate key.
        Map<MACAddress, OSXNetworkServiceInfoElement> networkServices = listNetworkServices().stream()
                .filter(CollectionUtils.distinctByKey((t -> t.getMacAddress())))
                .collect(
                        Collectors
                                .toMap(OSXNetworkServiceInfoElement::getMacAddress,
                                        Function.identity()));
        return networkServices;
    }

    public static Map<MACAddress, OSXNetworkServiceInfoElement> getNetworkOrEthernetServicesInfoMap() {

        // Besides the distinctByKey filter on the MAC, this keeps ports whose name contains
        // Ethernet, unlike the list methods, while still dropping the other excluded names.
        Map<MACAddress, OSXNetworkServiceInfoElement> networkServices = listNetworkServices().stream()
                .filter(CollectionUtils.distinctByKey((t -> t.getMacAddress())))
                .filter(hasNetworkOrEthernetHardWarePortName())
                .collect(
                        Collectors
                                .toMap(OSXNetworkServiceInfoElement::getMacAddress,
                                        Function.identity()));
        return networkServices;
    }

    public static List<OSXNetworkServiceInfoElement> getNetworkServicesInfoElements(
            ScannerService scannerService) {

        // Takes the MAC of the first OSXCoreWLANScanner found; if there is none the Optional is
        // empty and the resulting list is empty too.
        MACAddress macAddress = null;
        for (Scanner scanner : scannerService.listScanners()) {
            if (scanner instanceof OSXCoreWLANScanner) {
                macAddress = ((OSXCoreWLANScanner) scanner).getScanningUnit().getMacAddress();
                break;
            }
        }
        return getNetworkServicesInfoElements(Optional.ofNullable(macAddress));
    }

    public static List<OSXNetworkServiceInfoElement> getNetworkServicesInfoElements(
            ConnectedScanningInterfaces connectedScanningInterfaces) {
        // Uses the first value of the connected-interfaces property; an empty property makes
        // next() throw NoSuchElementException.
        return getNetworkServicesInfoElements(Optional.ofNullable(connectedScanningInterfaces
                .connectedScanningInterfacesProperty()
                .values()
                .iterator()
                .next()
                .getScanningUnit()
                .getMacAddress()));
    }

    public static List<OSXNetworkServiceInfoElement> getNetworkServicesInfoElements(
            ObservableList<Scanner> connectedScanners) {
        // Uses the first CardScanner in the list; with none, get(0) throws
        // IndexOutOfBoundsException.
        return getNetworkServicesInfoElements(Optional.ofNullable(((CardScanner) connectedScanners
                .filtered(s -> s instanceof CardScanner)
                .get(0))
                .getScanningUnit()
                .getMacAddress()));
    }

    private static List<OSXNetworkServiceInfoElement> getNetworkServicesInfoElements(
            Optional<MACAddress> filteredInternalAdapter) {
        // An absent MAC makes the first filter reject every element, so the result is empty; a
        // present one removes only the adapter with that MAC. Remaining elements need a device
        // name starting with en and a port name passing hasValidHardWarePortName, and are sorted
        // by port name with String.compareTo.
        List<OSXNetworkServiceInfoElement> filteredServices =
                getNetworkServicesInfoMap().values().stream()
                        .filter(elem -> filteredInternalAdapter.isPresent() ?
                                !elem.getMacAddress().equals(filteredInternalAdapter.get()) :
                                false)
                        .filter(elem -> elem.getDeviceName().startsWith("en"))
                        .filter(hasValidHardWarePortName())
                        .sorted(new Comparator<OSXNetworkServiceInfoElement>() {

                            public int compare(OSXNetworkServiceInfoElement o1,
                                               OSXNetworkServiceInfoElement o2) {
                                return o1.getHardWarePortName().compareTo(
                                        o2.getHardWarePortName());
                            }

                        })
                        .collect(Collectors.toList());

        LOGGER.debug("filtered internal adapter: " + filteredInternalAdapter.orElse(null));
        LOGGER.debug("network service elements : " + filteredServices);
        return filteredServices;
    }

    /**
     * the list of all available services <br>
     *
     * @return als R&uuml;ckgabe wird eine Liste der Netzwerkdienst-Elemente bereitgestellt.
     */
    private static List<OSXNetworkServiceInfoElement> listNetworkServices() {
        // Parses output blocks of Hardware Port, Device and Ethernet Address lines in that order;
        // a record is added only when all three are read and the MAC is accepted.
        List<OSXNetworkServiceInfoElement> availableServices = new ArrayList<>();

        try {
            Process process = processBuilder.start();
            try (BufferedReader outputStreamReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()))) {

                String line;
                String token = null;

                // START creates a new element on every line it sees until a Hardware Port line
                // arrives, so lines between blocks leave no partial record behind; in any state,
                // lines not starting with the awaited key are skipped without changing state.
                NetworkServiceParserState state = NetworkServiceParserState.START;
                OSXNetworkServiceInfoElement networkServiceInfo = null;

                while ((line = outputStreamReader.readLine()) != null) {
                    switch (state) {

                        case START:
                            networkServiceInfo = new OSXNetworkServiceInfoElement();
                            if (line.startsWith(KEY_HARDWARE_PORT)) {
                                token = getTrimmedValueOfLine(line);
                                networkServiceInfo.setHardWarePortName(token);
                                state = NetworkServiceParserState.HW_PORT_OK;
                            }
                            break;

                        case HW_PORT_OK:
                            if (line.startsWith(KEY_DEVICE)) {
                                token = getTrimmedValueOfLine(line);
                                networkServiceInfo.setDeviceName(token);
                                state = NetworkServiceParserState.DEVICE_OK;
                            }
                            break;

                        case DEVICE_OK:
                            if (line.startsWith(KEY_ETHERNET_ADDRESS)) {
                                token = getTrimmedValueOfLine(line);
                                // An N/A address or a token under 17 characters discards the whole
                                // block: the state returns to START and the half-filled element is
                                // replaced on the next line.
                                if (token.equalsIgnoreCase(NOT_AVAILABLE)
                                        || token.length() < MIN_ETHERNET_ENTRY_LENGTH) {
                                    // if MAC-Address is invalid, we go back to
                                    // START-State
                                    state = NetworkServiceParserState.START;
                                } else {
                                    // validates the MAC-Address
                                    String macAddressString = token.substring(
                                            0,
                                            MIN_ETHERNET_ENTRY_LENGTH);
                                    networkServiceInfo.setMacAddress(MACAddress
                                            .parse(macAddressString));
                                    // ETHERNET_OK lasts only until the check after the switch,
                                    // which stores the element and returns to START within the
                                    // same line.
                                    state = NetworkServiceParserState.ETHERNET_OK;
                                }
                            }
                            break;

                        default:
                            break;
                    }

                    if (state == NetworkServiceParserState.ETHERNET_OK) {
                        // add HW-Information to the list and
                        // goto start parsing the next service
                        availableServices.add(networkServiceInfo);
                        state = NetworkServiceParserState.START;
                    }
                }
            } catch (IllegalArgumentException iae) {
                // An IllegalArgumentException thrown in the loop stops reading the rest of the
                // output; services added before it are still returned.
                LOGGER.error(iae.getMessage());
            }
        } catch (IOException e) {
            // If the process cannot be started or read, the error is logged and the list collected
            // so far, possibly empty, is returned.
            LOGGER.error(e.getMessage());
        }

        return availableServices;
    }

    /**
     * splits the delivered string at the first separator. <br>
     * all characters after the separator are returned trimmed as a
     * String.
     *
     * @param inputLine
     *            is the line delivered as a string.
     *
     * @return the value of the key (returns all characters after the first
     *         appearance of ':') trimmed.
     */
    private static String getTrimmedValueOfLine(String inputLine) {
        String returnString;
        // Example: for Device: en0 the colon is at index 6, so the value starts at 7 and trims to
        // en0; without a colon indexOf gives -1 and the whole line is returned trimmed.
        int startofValue = inputLine.indexOf(KEY_VALUE_SEPARATOR) + 1;
        int lengthOfValue = inputLine.length();
        returnString = inputLine.substring(startofValue, lengthOfValue).trim();
        return returnString;
    }

    /**
     * Excludes any port whose name contains one of the listed substrings, including Ethernet,
     * which hasNetworkOrEthernetHardWarePortName keeps; matching is case-sensitive substring
     * containment.
     */
    private static Predicate<OSXNetworkServiceInfoElement> hasValidHardWarePortName() {
        return p -> !p.getHardWarePortName().contains("Bluetooth") &&
                !p.getHardWarePortName().contains("Thunderbolt") &&
                !p.getHardWarePortName().contains("Display") &&
                !p.getHardWarePortName().contains("iPhone") &&
                !p.getHardWarePortName().contains("iPad") &&
                !p.getHardWarePortName().contains("Ethernet") &&
                !p.getHardWarePortName().contains("USB 10/100/1000 LAN");
    }

    /**
     * Same exclusions as hasValidHardWarePortName minus Ethernet; a name like Thunderbolt Ethernet
     * Adapter is still dropped because it contains Thunderbolt.
     */
    private static Predicate<OSXNetworkServiceInfoElement> hasNetworkOrEthernetHardWarePortName() {
        return p -> !p.getHardWarePortName().contains("Bluetooth") &&
                !p.getHardWarePortName().contains("Thunderbolt") &&
                !p.getHardWarePortName().contains("Display") &&
                !p.getHardWarePortName().contains("iPhone") &&
                !p.getHardWarePortName().contains("iPad") &&
                !p.getHardWarePortName().contains("USB 10/100/1000 LAN");

    }
}
