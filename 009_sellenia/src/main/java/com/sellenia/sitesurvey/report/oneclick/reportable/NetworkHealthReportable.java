/*
 * Acts as a composite section for network health that writes nothing of its own and hands the
 * report call to its child reportables through reportChildren.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.survey.model.map.Map;

import java.util.List;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

public class NetworkHealthReportable extends AbstractCompositeReportable {

    public static final String NAME = Messages.getString("NetworkHealthReportElement.SectionTitle");

    /**
     * The name is the section title from the message bundle, and the given children supply all of
     * the content.
     */
    public NetworkHealthReportable(List<Reportable> children) {
        super(NAME, children);
    }

    @Override
    public void doReport(ReportSettings settings,
                         TemplateBuilderHelper helper,
                         WordprocessingMLPackage pkg,
                         Map map) throws TemplateBuilderException {

        // The same settings, helper, package and map are passed on to the children unchanged.
        reportChildren(settings, helper, pkg, map);
    }

}
