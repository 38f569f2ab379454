/*
 * Base for report parts arranged as a tree, each holding a display name, a global flag, an enabled
 * flag and a fixed list of children. report is the entry point: it runs doReport only when
 * enabled, and the default doReport calls report on each child in list order. A disabled node
 * therefore writes nothing for itself or its subtree.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.survey.model.map.Map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

public abstract class AbstractReportable implements Reportable {

    private boolean enabled;
    private final boolean global;
    private final String displayName;
    private final List<Reportable> children;

    public AbstractReportable(String displayName, List<Reportable> children, boolean global) {
        this.displayName = displayName;
        this.global = global;
        // Copies the given list and wraps it read-only, so later changes to the caller's list do
        // not reach this node and getChildren cannot add or remove children.
        this.children = Collections.unmodifiableList(new ArrayList<>(children));
        // Every node starts enabled; AbstractCompositeReportable switches children off by name
        // through setEnabled.
        this.enabled = true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public List<Reportable> getChildren() {
        return this.children;
    }

    @Override
    public boolean isGlobal() {
        return this.global;
    }

    @Override
    public boolean isNull() {
        return false;
    }
    
    @Override
    public void report(ReportSettings reportSettings, TemplateBuilderHelper helper, WordprocessingMLPackage wmlp,
            Map map) throws TemplateBuilderException {
        if (isEnabled()) {
            doReport(reportSettings, helper, wmlp, map);
        }
    }

    /**
     * Calls report rather than doReport on each child, so each child's own enabled flag is still
     * checked.
     */
    protected void reportChildren(ReportSettings reportSettings, TemplateBuilderHelper helper,
            WordprocessingMLPackage wmlp, Map map) throws TemplateBuilderException {
        for(Reportable child : this.children) {
            child.report(reportSettings, helper, wmlp, map);
        }
    }

    /**
     * Only children and display name feed the hash, matching equals; enabled and global are left
     * out, so toggling a node never changes its hash or equality.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((children == null) ? 0 : children.hashCode());
        result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AbstractReportable other = (AbstractReportable) obj;
        if (children == null) {
            if (other.children != null)
                return false;
        } else if (!children.equals(other.children))
            return false;
        if (displayName == null) {
            if (other.displayName != null)
                return false;
        } else if (!displayName.equals(other.displayName))
            return false;
        return true;
    }

    /**
     * Reached from report only after the enabled check; subclasses override it to write their own
     * content and can call reportChildren to keep their children's output.
     */
    protected void doReport(ReportSettings reportSettings, TemplateBuilderHelper helper,
            WordprocessingMLPackage wmlp, Map map) throws TemplateBuilderException {
        reportChildren(reportSettings, helper, wmlp, map);
    }
    
}
