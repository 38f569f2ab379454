/*
 * Acts as a composite notes section whose output is only what its child reportables write when
 * doReport forwards to reportChildren.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.survey.model.map.Map;

import java.util.List;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

public class NotesReportable extends AbstractCompositeReportable {

    public static final String NAME = Messages.getString("NotesReportable.Name");

    /**
     * The display name comes from the message bundle, and the children list is handed to the
     * composite base.
     */
    public NotesReportable(List<Reportable> children) {
        super(NAME, children);
    }

    @Override
    public void doReport(ReportSettings settings,
                         TemplateBuilderHelper helper,
                         WordprocessingMLPackage pkg,
                         Map map) throws TemplateBuilderException {

        // No heading or tags are added here; every argument goes to the children as received.
        reportChildren(settings, helper, pkg, map);
    }

}
