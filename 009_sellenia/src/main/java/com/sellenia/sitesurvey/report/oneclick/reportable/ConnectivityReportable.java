/*
 * Groups caller-supplied child reportables under the localized Connectivity section title and
 * writes no content or tags of its own.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.survey.model.map.Map;

import java.util.List;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

public class ConnectivityReportable extends AbstractCompositeReportable {
    public static final String NAME = Messages.getString("Connectivity.SectionTitle" );

    public ConnectivityReportable(List<Reportable> children) {
        super( NAME, children );
    }

    @Override
    public void doReport( ReportSettings reportSettings,
                             TemplateBuilderHelper templateBuilderHelper,
                             WordprocessingMLPackage wmlPackage,
                             Map map) throws TemplateBuilderException {
        // Output is only what reportChildren writes, with no surrounding if/endif. Any condition
        // on the children must therefore come from the children themselves.
        reportChildren( reportSettings, templateBuilderHelper, wmlPackage, map );
    }
}
