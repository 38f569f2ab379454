/*
 * Builds HTML tooltip text from the information elements held in an InformationElementLookup and
 * reads a JMX flag that says whether the information element popup is allowed.
 * formatInformationElementTooltip picks between a plain list of every element and a compact table
 * of supported rates, HT MCS indexes and VHT and HE transmit MCS maps. The table only contains
 * sections whose helper returned data, and an empty table yields null. Any failure while
 * formatting is logged at debug level and also yields null, so callers cannot tell an error from
 * nothing to show.
 */
package com.sellenia.sitesurvey.ui.accesspoint.measurement;

import com.sellenia.commons.string.StringUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.jmx.InformationElementPopupMBean;
import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.ie.InformationElement;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.VhtMCSMap;
import com.sellenia.wifi.ie.he.HEMCSMap;
import com.sellenia.wifi.ie.helper.HECapInformationElementHelper;
import com.sellenia.wifi.ie.helper.HtCapInformationElementHelper;
import com.sellenia.wifi.ie.helper.SupportedRatesInformationElementHelper;
import com.sellenia.wifi.ie.helper.VHtCapInformationElementHelper;

import java.lang.management.ManagementFactory;
import java.util.Collection;
import java.util.List;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class InformationElementRenderingUtil {

    private static final Logger LOGGER = Logger.getLogger(InformationElementRenderingUtil.class.getSimpleName());

    /**
     * Looks up the InformationElementPopup MBean on the platform MBean server through a proxy
     * built on each call; a malformed object name or a NullPointerException results in false.
     */
    public static boolean isInformationElementPopupAllowed() {
        try {
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
            ObjectName informationElementPropertiesName = new ObjectName("SiteSurvey:name=InformationElementPopup");
            InformationElementPopupMBean informationElementPopupMBean = JMX.newMBeanProxy(
                    mBeanServer,
                    informationElementPropertiesName,
                    InformationElementPopupMBean.class);
            return informationElementPopupMBean.getPopupAllowed();
        } catch (MalformedObjectNameException ignore) {
        } catch (NullPointerException ignore) {
        }
        return false;
    }

    /**
     * showAll selects the full element list; otherwise the rate summary table is built, which may
     * return null when it has no rows.
     */
    public static String formatInformationElementTooltip(WlanBand currentWlanBandForController,
                                                         FrequencyBand frequencyBandFromFavoriteAPModel,
                                                         InformationElementLookup informationElementLookup,
                                                         boolean showAll) {
        try {
            if (showAll) {
                return formatHtmlListOfInformationElements(informationElementLookup.getAllInformationElements());
            } else {
                return formatSupportedRatesIETooltip(currentWlanBandForController, frequencyBandFromFavoriteAPModel, informationElementLookup);
            }
        } catch (Exception ex) {
            // Errors are logged only at debug level and turned into a null tooltip.
            LOGGER.debug("Error formatting tooltip", ex);
            return null;
        }
    }

    private static String formatSupportedRatesIETooltip(WlanBand currentWlanBandForController,
                                                        FrequencyBand frequencyBandFromFavoriteAPModel,
                                                        InformationElementLookup informationElementLookup) {

        // Fixed layout and a 240px width keep the table narrow; each section below adds a bold
        // header row followed by a content row.
        HTMLTableBuilder tableProperties = new HTMLTableBuilder(0, "table-layout:fixed; width:240px");
        String supportedRates = SupportedRatesInformationElementHelper.listAllSupportedRatesToString(
                currentWlanBandForController,
                frequencyBandFromFavoriteAPModel,
                informationElementLookup);
        // An empty rates string skips the section entirely.
        if (!"".equals(supportedRates)) {
            tableProperties.startRow();
            tableProperties.cell("<b>" + Messages.getString("InformationElementRenderingUtil.SupportedRates") + "</b>");
            tableProperties.endRow();

            tableProperties.startRow();
            tableProperties.cell(supportedRates);
            tableProperties.endRow();
        }

        //HT Supported MCS
        List<?> supportedMCSIndexes = HtCapInformationElementHelper.getSupportedMcsSet(informationElementLookup);
        // A null or empty HT MCS set skips the section; otherwise indexes are joined with single
        // spaces, e.g. 0 1 2 3.
        if (supportedMCSIndexes != null && !supportedMCSIndexes.isEmpty()) {
            tableProperties.startRow();
            tableProperties.cell("<b>" + Messages.getString("InformationElementRenderingUtil.HTMCSLabel") + "</b>");
            tableProperties.endRow();

            tableProperties.startRow();
            tableProperties.cell(StringUtils.join(" ", supportedMCSIndexes.toArray(new Object[0])));
            tableProperties.endRow();
        }

        // VHT Tx MCS map
        VhtMCSMap vhtMCSMap = VHtCapInformationElementHelper.getTxVhtMCSMap(informationElementLookup);
        if (vhtMCSMap != null) {
            tableProperties.startRow();
            tableProperties.cell("<b>" + Messages.getString("InformationElementRenderingUtil.VHTMCSLabel") + "</b>");
            tableProperties.endRow();
            tableProperties.startRow();
            StringBuilder mcsCellContent = new StringBuilder();
            String streamLabel = Messages.getString("InformationElementRenderingUtil.NumberOfStreamsLabel");
            // One line per spatial stream from 1 to the maximum, separated by br tags with none
            // after the last, e.g. a maximum of 2 gives the stream label with 1 and its MCS, a
            // break, then the stream label with 2 and its MCS.
            for (int i = 1; i <= vhtMCSMap.getMaximumNumberOfSpatialStreamsSupported(); i++) {
                mcsCellContent.append(streamLabel + i + " " + vhtMCSMap.getMaximumSupportedMCSFor(i).getDescription());
                if (i < vhtMCSMap.getMaximumNumberOfSpatialStreamsSupported()) {
                    mcsCellContent.append("<br/>");
                }
            }
            tableProperties.cell(mcsCellContent.toString());
            tableProperties.endRow();
        }

        // HE Tx MCS map
        HEMCSMap heMCSMap = HECapInformationElementHelper.getTxMCSMap(informationElementLookup);
        if (heMCSMap != null) {
            tableProperties.startRow();
            tableProperties.cell("<b>" + Messages.getString("InformationElementRenderingUtil.HEMCSLabel") + "</b>");
            tableProperties.endRow();
            tableProperties.startRow();
            StringBuilder mcsCellContent = new StringBuilder();
            String streamLabel = Messages.getString("InformationElementRenderingUtil.NumberOfStreamsLabel");
            // Same layout as the VHT section, using the HE transmit MCS map.
            for (int i = 1; i <= heMCSMap.getMaximumNumberOfSpatialStreamsSupported(); i++) {
                mcsCellContent.append(streamLabel + i + " " + heMCSMap.getMaximumSupportedMCSFor(i).getDescription());
                if (i < heMCSMap.getMaximumNumberOfSpatialStreamsSupported()) {
                    mcsCellContent.append("<br/>");
                }
            }
            tableProperties.cell(mcsCellContent.toString());
            tableProperties.endRow();
        }

        // No sections produced means no rows, so null is returned instead of an empty table.
        if (tableProperties.getRowCount() == 0) {
            return null;
        } else {
            StringBuilder result = new StringBuilder();
            result.append("<html><body>");
            result.append(tableProperties.build());
            result.append("</body></html>");
            return result.toString();
        }
    }

    private static String formatHtmlListOfInformationElements(Collection<InformationElement> informationElements) {
        StringBuilder result = new StringBuilder();
        result.append("<html>");
        result.append("<body style='width: 600px;'>");
        result.append("<ul>");
        for (InformationElement item : informationElements) {
            result.append("<li>");
            // Angle brackets in each element's text are escaped so they display literally instead
            // of being read as HTML tags.
            result.append(item.toString().replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
            result.append("</li>");
        }
        result.append("</ul>");
        result.append("</body>");
        result.append("</html>");
        return result.toString();
    }

}
