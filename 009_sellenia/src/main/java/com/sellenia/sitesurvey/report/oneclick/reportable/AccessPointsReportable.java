/*
 * Writes a floor's access point section: a page break, a heading that holds the floor-name data
 * tag, and a visualization tag that draws the Wi-Fi access points by number only. It then renders
 * the child reportables passed to the constructor beneath them.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.sitesurvey.report.oneclick.TemplateTools;
import com.sellenia.survey.model.map.Map;

import java.text.MessageFormat;
import java.util.List;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.STBrType;

/**
 * Generates the floor-specific listing of access points
 */
public class AccessPointsReportable extends AbstractCompositeReportable {

    /**
     * Looked up once, when the class is initialized, and used as the section name given to the
     * parent.
     */
    public static final String NAME= Messages.getString("AccessPoints.SectionTitle"); //$NON-NLS-1$
    
    public AccessPointsReportable(List<Reportable> reportables) {
        super(NAME, reportables);
    }

    @Override
    public void doReport(ReportSettings settings, TemplateBuilderHelper builderHelper, WordprocessingMLPackage wordPackage, Map map) throws TemplateBuilderException {
        MainDocumentPart documentPart= wordPackage.getMainDocumentPart();
        // The page break makes each floor's section start on a new page.
        TemplateTools.addParagraphWithBreak(wordPackage, documentPart, STBrType.PAGE, null, null);
        // MessageFormat puts the enclosed floor-name data tag into the localized title, so the
        // real floor name is filled in later from the tag.
        TemplateTools.addParagraphWithText(wordPackage, documentPart, MessageFormat.format(Messages.getString("AccessPointsReportElement.sectionTitleFormat"),TemplateTools.encloseInTag(TemplateTools.createDataTag("floor-name"))), JcEnumeration.LEFT, TemplateTools.HELVETICA_BOLD_16);
        // Only numbers are shown; names, antennas and radios are hidden. The width is the floored
        // document width, and the height is 80 percent of the document height, floored: a height
        // of 250.5 gives 200.4, which becomes 200.
        String visualizationTag = TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("visualization", TemplateTools.createTag("aps", TemplateTools.createTag("show-name", Boolean.FALSE.toString(), "show-antennas", Boolean.FALSE.toString(), "show-number", Boolean.TRUE.toString(), "show-radios", Boolean.FALSE.toString(), "filter", TemplateTools.createTag("include", TemplateTools.createTag("radio-technology", "wifi"))), "width-in-millis", Integer.toString((int)Math.floor(settings.getPageType().getDocumentWidthInMillis())), "height-in-millis", Integer.toString((int)Math.floor(settings.getPageType().getDocumentHeightInMillis() * 0.8))))));
        
        TemplateTools.addParagraphWithText(wordPackage, documentPart, visualizationTag, JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_12);
        
        // The children are rendered after the visualization, so their content follows the map.
        reportChildren(settings, builderHelper, wordPackage, map);
    }

}
