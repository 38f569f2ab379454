/*
 * Defines one node of a report section tree: an enable flag, a display name, child nodes, global
 * and null markers, and a report method that writes into a docx package for a given map.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.survey.model.map.Map;

import java.util.List;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

public interface Reportable {

    void setEnabled(boolean enabled);

    boolean isEnabled();

    String getDisplayName();

    List<Reportable> getChildren();

    boolean isGlobal();

    boolean isNull();

    void report(ReportSettings settings,
                TemplateBuilderHelper helper,
                WordprocessingMLPackage pkg,
                Map map) throws TemplateBuilderException;

}
