/*
 * Groups child reportables under the localized Bluetooth section name and writes no content of its
 * own.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.survey.model.map.Map;

import java.util.List;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

public class BluetoothReportable extends AbstractCompositeReportable  {
    
    public static final String NAME = Messages.getString("Bluetooth.SectionTitle");

    public BluetoothReportable(List<Reportable> children) {
        super(NAME, children );
    }

    @Override
    public void doReport(ReportSettings settings, TemplateBuilderHelper helper, WordprocessingMLPackage wmlp, Map simulatedMap) throws TemplateBuilderException {
        // Passes the same settings, helper, package and map straight to the children, so the
        // section's whole output is theirs, in their order.
        reportChildren(settings, helper, wmlp, simulatedMap);
    }
}
