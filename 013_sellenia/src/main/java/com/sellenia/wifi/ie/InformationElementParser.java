package com.sellenia.wifi.ie;

import com.sellenia.commons.string.StringUtils;
import com.sellenia.wifi.ie.sellenia.SelleniaMeasurementMethodInformationElement;
import com.sellenia.wifi.ie.he.HECapInformationElement;
import com.sellenia.wifi.ie.he.HEOperationInformationElement;
import com.sellenia.wifi.oui.OUIdentifier;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class InformationElementParser {
    private static final Logger LOGGER = Logger.getLogger(InformationElementParser.class);
    public static final List<InformationElementFactory> DEFAULT_FACTORIES_STATIC = //
            Collections.unmodifiableList(Arrays.asList( //
                    HtCapInformationElement.FACTORY, //
                    HtOperationInformationElement.FACTORY, //
                    VhtCapInformationElement.FACTORY, //
                    VhtOperationInformationElement.FACTORY, //
                    HECapInformationElement.FACTORY, //
                    HEOperationInformationElement.FACTORY, //
                    AiroNetInformationElement.FACTORY, //
                    ArubaInformationElement.FACTORY, //
                    MeruInformationElement.FACTORY, //
                    DSSSParameterSetInformationElement.FACTORY, //
                    SelleniaMeasurementMethodInformationElement.FACTORY, //
                    SupportedRatesInformationElement.FACTORY, //
                    ExtendedSupportedRatesInformationElement.FACTORY, //
                    ExtremeNetworksInformationElement.FACTORY, //
                    WpaInformationElement.FACTORY, //
                    RsnInformationElement.FACTORY, //
                    SsidInformationElement.FACTORY, //
                    AerohiveInformationElement.FACTORY, //
                    CiscoDTPCInformationElement.FACTORY, //
                    TPCReportInformationElement.FACTORY, //
                    MistInformationElement.FACTORY //
            ));

    public static final InformationElementParser DEFAULT_PARSER_STATIC = //
            new InformationElementParser(DEFAULT_FACTORIES_STATIC);
    public static final List<InformationElementFactory> DEFAULT_FACTORIES_DYNAMIC = Collections
            .unmodifiableList(Arrays.asList( //
                    BsssLoadInformationElement.FACTORY));

    public static final InformationElementParser DEFAULT_PARSER_DYNAMIC = //
            new InformationElementParser(DEFAULT_FACTORIES_DYNAMIC);

    private final InformationElementFactory[] factories;

    public InformationElementParser(List<InformationElementFactory> factories) {
        this.factories = factories.toArray(new InformationElementFactory[0]);
    }

    public Set<InformationElement> parse(byte[] bytes) {
        return parse(bytes, false, null);
    }

    public Set<InformationElement> parse(byte[] bytes, boolean includeDataForAnalysis, ByteArrayOutputStream parsableBytes) {
        if (bytes == null || bytes.length == 0) {
            return Collections.emptySet();
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        Set<InformationElement> result = new HashSet<InformationElement>();
        while (buffer.position() < buffer.limit()) {
            if (buffer.remaining() < 2) {
                break;
            }
            int id = ((int) buffer.get()) & 0xFF;
            int len = ((int) buffer.get()) & 0xFF; // read the length as an unsigned byte
            if (len < 0 || len > 255 || len > buffer.remaining()) {
                LOGGER.debug("invalid ie length (" + len + ") for id " + id + ", ie data: " + printHex(bytes) + " at position " + buffer.position());
                break;
            }
            byte[] data = new byte[len];
            buffer.get(data);
            InformationElementAnalysis ieAnalysis;
            InformationElement ie = null;
            for (InformationElementFactory each : this.factories) {
                if (each.matches(id, data)) {
                    data = checkAndRemoveNullFromApNameAndSSID(data, each);
                    ie = each.create(data);
                    result.add(ie);
                    if (parsableBytes != null) {
                        parsableBytes.write(id);
                        parsableBytes.write(data.length);
                        parsableBytes.write(data, 0, data.length);
                    }
                    break;
                }
            }
            if (!includeDataForAnalysis) {
                continue;
            }
            if (ie != null){
                ieAnalysis = (InformationElementAnalysis) ie;
            } else {
                ieAnalysis = new UnparsedInformationElement(id);
                result.add(ieAnalysis);
            }
            ieAnalysis.set(len, data);
        }
        return result;
    }

    private byte[] checkAndRemoveNullFromApNameAndSSID(byte[] data, InformationElementFactory each) {
        if ((each instanceof SsidInformationElement) || (each instanceof AerohiveInformationElement)
                || (each instanceof AiroNetInformationElement) || (each instanceof ArubaInformationElement)
                || (each instanceof ExtremeNetworksInformationElement)) {
            String value = new String(data);
            if (value.contains("\u0000")) {
                value = StringUtils.removeUnicodeNullCharacters(value);
                data = value.getBytes();
            }
        }
        return data;
    }

    private static String printHex(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte each : bytes) {
            formatter.format("%02X", each);
        }
        return formatter.toString();
    }

    public static int getOuiFrom(byte[] data) {
        return //
                ((data[0] & 0xff) << 16) //
                        | ((data[1] & 0xff) << 8)//
                        | ((data[2] & 0xff));
    }

    public static boolean matchesOui(long oui, OUIdentifier[] vendorOuis) {
        for (OUIdentifier each : vendorOuis) {
            if (each.getOuiValue() == oui) {
                return true;
            }
        }

        return false;
    }

    public static boolean matchesVendorSpecific(int id, byte[] data, OUIdentifier... vendorOuis) {
        if (!isVendorSpecific(id, data)) {
            return false;
        }
        return matchesOui(getOuiFrom(data), vendorOuis);
    }

    public static boolean isVendorSpecific(int id, byte[] data) {
        return (id == 221 && data.length > 3);
    }

    public static boolean matchesWithExtension(int elementID, int elementIDExtension, int id, byte[] data) {
        if (elementID != id || data.length == 0) {
            return false;
        }
        return getExtensionIDFrom(data) == elementIDExtension;
    }

    public static int getExtensionIDFrom(byte[] data) {
        return (data[0] & 0xff);
    }
}
