/*
 * Wraps caller-supplied child reportables in a conditional section. First it writes an if tag
 * testing that the count of cap-devices is GREATER than "0". Then reportChildren writes each
 * child's output, and a closing endif tag follows.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.sitesurvey.report.oneclick.TemplateTools;
import com.sellenia.sitesurvey.report.template.tags.DocxComparator;
import com.sellenia.survey.model.map.Map;

import java.util.List;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.JcEnumeration;

public class CapacityRequirementReportable extends AbstractCompositeReportable {
    public static final String NAME = Messages.getString( "CapacityRequirements.SectionTitile" );

    public CapacityRequirementReportable(List<Reportable> children) {
        super(NAME, children);
    }

    @Override
    public void doReport( ReportSettings reportSettings,
                                    TemplateBuilderHelper templateBuilderHelper,
                                    WordprocessingMLPackage wmlPackage,
                                    Map map) throws TemplateBuilderException {
        MainDocumentPart mainDocumentPart = wmlPackage.getMainDocumentPart();
        // Only show section if capacity devices exist.
        TemplateTools.addParagraphWithText(wmlPackage, mainDocumentPart,
                TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("if",
                        TemplateTools.createTag("count", TemplateTools.createTag("type", "cap-devices",
                                "comparator", DocxComparator.GREATER.getPrimaryAlias(),
                                "compare-to", "0"))))),
                JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);

        // Children write between the if and endif paragraphs, so all their content falls under the
        // cap-devices condition. Calling this after the endif would leave the children outside the
        // block.
        reportChildren( reportSettings, templateBuilderHelper, wmlPackage, map);

        // Closes the block with an endif carrying an empty tag object.
        TemplateTools.addParagraphWithText( wmlPackage, mainDocumentPart,
                TemplateTools.encloseInTag( TemplateTools.toJson( TemplateTools.createTag("endif", TemplateTools.createTag() )) ),
                JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10 );
    }

}
