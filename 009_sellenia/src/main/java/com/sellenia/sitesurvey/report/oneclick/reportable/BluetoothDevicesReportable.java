/*
 * Writes the Bluetooth devices section into the Word package being built. It starts with a page
 * break and a bold 16-point heading, then adds a paragraph holding a JSON visualization tag that
 * asks for a floor map showing only Bluetooth radios, each with its number. Last, it hands the
 * same arguments to the child reportables, so their content follows the map. The floor name is
 * written into the heading as a data tag rather than as a concrete name.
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

public class BluetoothDevicesReportable extends AbstractCompositeReportable {

    /**
     * The localized title is looked up once, when the class is initialized, and is passed to the
     * superclass as the section name.
     */
    public static final String NAME = Messages.getString("BluetoothDevices.SectionTitle");

    public BluetoothDevicesReportable(List<Reportable> children) {
        super(NAME, children);
    }

    /**
     * The map is sized from the page type. Its width is the document width, floored to an int. Its
     * height is 80% of the document height, floored: a height of 250.0 gives 200. Children run
     * only after the heading and map are written, so their output always comes after them.
     */
    @Override
    public void doReport(ReportSettings settings, TemplateBuilderHelper helper, WordprocessingMLPackage wmlp, Map simulatedMap) throws TemplateBuilderException {

        MainDocumentPart mainDocPart = wmlp.getMainDocumentPart();
        // The page break puts the section heading at the top of a new page.
        TemplateTools.addParagraphWithBreak(wmlp, 
                mainDocPart, STBrType.PAGE, null, null );
        // MessageFormat places the enclosed floor-name data tag into the localized format's first
        // placeholder.
        TemplateTools.addParagraphWithText(wmlp, mainDocPart, MessageFormat.format(
                Messages.getString("BluetoothDevicesReportElement.sectionTitleFormat"), 
                TemplateTools.encloseInTag(TemplateTools.createDataTag("floor-name"))), 
                JcEnumeration.LEFT, TemplateTools.HELVETICA_BOLD_16);

        // draw map with Bluetooth APs 
        TemplateTools.addParagraphWithText(wmlp, mainDocPart, TemplateTools.encloseInTag(TemplateTools.toJson( 
            TemplateTools.createTag("visualization",
                    TemplateTools.createTag("aps",
                            TemplateTools.createTag("show-name", Boolean.FALSE.toString(),
                                    "show-antennas", Boolean.FALSE.toString(),
                                    "show-number", Boolean.TRUE.toString(),
                                    "show-radios", Boolean.FALSE.toString(),
                                    "filter", TemplateTools.createTag("include", TemplateTools.createTag("radio-technology", "bluetooth"))),
                            "width-in-millis", Integer.toString((int) Math.floor(settings.getPageType().getDocumentWidthInMillis())),
                            "height-in-millis", Integer.toString((int) Math.floor(settings.getPageType().getDocumentHeightInMillis()*0.80))))
                )), JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_12);
        
        // report all child sections
        reportChildren(settings, helper, wmlp, simulatedMap);
    }
}
