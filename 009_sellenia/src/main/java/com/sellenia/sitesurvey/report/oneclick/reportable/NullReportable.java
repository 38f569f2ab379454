/*
 * Implements Reportable as a null object with one shared instance. That instance is never enabled,
 * has no children, is not global, returns true from isNull and writes nothing when report is
 * called.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.survey.model.map.Map;

import java.util.Collections;
import java.util.List;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

public class NullReportable implements Reportable {

    private static final NullReportable INSTANCE = new NullReportable();

    public static NullReportable getInstance() {
        return INSTANCE;
    }

    /**
     * The private constructor keeps INSTANCE the only object, which equals relies on.
     */
    private NullReportable() {
    }

    /**
     * The flag is ignored, so isEnabled stays false whatever callers set.
     */
    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getDisplayName() {
        // Returns the literal text "null", not a null reference.
        return "null";
    }

    @Override
    public List<Reportable> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean isGlobal() {
        return false;
    }

    @Override
    public boolean isNull() {
        return true;
    }

    @Override
    public void report(ReportSettings settings,
                       TemplateBuilderHelper helper,
                       WordprocessingMLPackage pkg,
                       Map map) throws TemplateBuilderException {

        // noop
    }

    /**
     * A constant hash stays consistent with equals, which is true only for the singleton itself.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        return other == INSTANCE;
    }

}
