/*
 * Reads a GpsGate XML configuration with XPath queries: one checks for the TCP server plug-in, the
 * other parses the first Port value and throws if it is missing or non-numeric.
 */
package com.sellenia.sitesurvey.gps;

import nu.xom.Document;
import nu.xom.Nodes;

public class GpsGateXmlUtil {

    public static boolean isTcpServerConfiguration(Document configuration) {
        String query = "/GpsGate/Chain/PlugIn[ID='com.franson.tcpserver']";
        Nodes nodes = configuration.query(query);
        return nodes.size() != 0;
    }

    public static int getServerPort(Document configuration) {
        String query = "/GpsGate/Chain/PlugIn/CustomData[@name='Port']";
        Nodes nodes = configuration.query(query);
        return Integer.parseInt(nodes.get(0).getValue());
    }
}
