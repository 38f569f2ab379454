/*
 * Writes a report-template section listing measured access points whose on-map value is false,
 * first for owner "my" and then for "other". doReport adds a page break and a heading built from
 * the shared title format with the measured-access-points text, then calls add once per owner.
 * Each add call appends, in order, a title, an if tag counting matching access points, the table
 * from AccessPointTableBuilder, an else tag with the no-access-points message, and an endif tag.
 * All of it goes into the main document part. Unlike the by-owner section, it applies no radio
 * technology filter and uses no floor placeholder.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.sitesurvey.report.template.tags.DocxComparator;
import com.sellenia.survey.model.map.Map;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.STBrType;

import static com.sellenia.sitesurvey.report.oneclick.TemplateTools.COURIER_PLAIN_10;
import static com.sellenia.sitesurvey.report.oneclick.TemplateTools.HELVETICA_BOLD_12;
import static com.sellenia.sitesurvey.report.oneclick.TemplateTools.HELVETICA_BOLD_16;
import static com.sellenia.sitesurvey.report.oneclick.TemplateTools.HELVETICA_PLAIN_12;
import static com.sellenia.sitesurvey.report.oneclick.TemplateTools.addParagraphWithBreak;
import static com.sellenia.sitesurvey.report.oneclick.TemplateTools.addParagraphWithText;
import static com.sellenia.sitesurvey.report.oneclick.TemplateTools.createDataTag;
import static com.sellenia.sitesurvey.report.oneclick.TemplateTools.createNewlineTag;
import static com.sellenia.sitesurvey.report.oneclick.TemplateTools.createTag;
import static com.sellenia.sitesurvey.report.oneclick.TemplateTools.encloseInTag;
import static com.sellenia.sitesurvey.report.oneclick.TemplateTools.toJson;

public class AccessPointsWithoutPositionReportable extends AbstractReportable {

    /**
     * Looked up once when the class initializes, so a later locale change does not alter it.
     */
    public static final String NAME = Messages.getString("AccessPointsWithoutPosition.SectionTitle");

    /**
     * Passes the given children and true to the base class, unlike the by-owner section's empty
     * list and false.
     */
    public AccessPointsWithoutPositionReportable(List<Reportable> children) {
        super(NAME, children, true);
    }

    /**
     * Writes the heading, then the "my" block, then the "other" block, each with its own if, else
     * and endif.
     */
    @Override
    public void doReport(ReportSettings settings, TemplateBuilderHelper helper,
            WordprocessingMLPackage wmlp, Map currentPlan) throws TemplateBuilderException {
        MainDocumentPart mainDocumentPart = wmlp.getMainDocumentPart();

        // Start process after page break
        addParagraphWithBreak(wmlp, wmlp.getMainDocumentPart(), STBrType.PAGE, null, null);

        // The same TitleFormat key formats the heading and both owner titles, each time with a
        // different text argument.
        addParagraphWithText(wmlp, mainDocumentPart,
                MessageFormat.format(
                        Messages.getString("AccessPointsWithoutPositionReportElement.TitleFormat"),
                        Messages.getString(
                                "AccessPointsWithoutPositionReportElement.MeasuredAccessPointsText")),
                JcEnumeration.LEFT, HELVETICA_BOLD_16);

        add(settings, helper, wmlp, currentPlan,
                MessageFormat.format(
                        Messages.getString(
                                "AccessPointsWithoutPositionReportElement.TitleFormat"),
                        Messages.getString(
                                "AccessPointsWithoutPositionReportElement.MyAccessPointsText")),
                "my");

        add(settings, helper, wmlp, currentPlan,
                MessageFormat.format(
                        Messages.getString(
                                "AccessPointsWithoutPositionReportElement.TitleFormat"),
                        Messages.getString(
                                "AccessPointsWithoutPositionReportElement.OtherAccessPointsText")),
                "other");
    }

    /**
     * owner is "my" or "other" and goes into both the if filter and the table builder's owner
     * filter.
     */
    private void add(ReportSettings settings, TemplateBuilderHelper helper,
            WordprocessingMLPackage wmlp, Map currentPlan, String title, String owner)
            throws TemplateBuilderException {

        MainDocumentPart mainDocumentPart = wmlp.getMainDocumentPart();

        addParagraphWithText(wmlp, mainDocumentPart, //
                title, //
                JcEnumeration.LEFT, HELVETICA_BOLD_12);

        // Create if tag:
        // {
        // "if": {
        // "count": {
        // "type": "aps",
        // "filter": {
        // "include": {"owner": "my", "type": "measured", "on-map": "false"}
        // },
        // "comparator": ">",
        // "compare-to": "0"
        // }
        // }
        // }
        String ifTag = encloseInTag(toJson(//
                createTag("if", //
                        createTag("count", //
                                createTag("type", "aps", //
                                        "filter", createTag(//
                                                "include", createTag("owner", owner, //
                                                        "type", "measured", //
                                                        "on-map", Boolean.FALSE.toString())),
                                        "comparator", DocxComparator.GREATER.getPrimaryAlias(), //
                                        "compare-to", "0")))));

        // For owner "other" this reads
        // <#{"if":{"count":{"type":"aps","filter":{"include":{"owner":"other","type":"measured","on-map":"false"}},...}}}#>.
        // Here on-map is the string "false" from Boolean.FALSE.toString(), not a JSON boolean.
        addParagraphWithText(wmlp, mainDocumentPart, ifTag, JcEnumeration.LEFT, COURIER_PLAIN_10);

        // The same loop markers as in the by-owner section repeat each network cell's value once
        // per network.
        String loopStartTag = encloseInTag(toJson(createTag("loop-start", createTag("type", "networks"))));
        String loopEndTag = encloseInTag(toJson(createTag("loop-end", createTag("type", "networks"))));
        String nl = createNewlineTag();

        // Four network-level columns, in order technology, channel, mac and ssid, with one line
        // per network.
        String[] networkFields = {//
                loopStartTag + encloseInTag(createDataTag("technology")) + nl + loopEndTag, //
                loopStartTag + encloseInTag(createDataTag("channel")) + nl + loopEndTag, //
                loopStartTag + encloseInTag(createDataTag("mac")) + nl + loopEndTag, //
                loopStartTag + encloseInTag(createDataTag("ssid")) + nl + loopEndTag };

        // The same four access-point placeholders as the by-owner section. The table builder then
        // gets Optional.empty() for technology, matching the if tag, which has no radio-technology
        // entry.
        String[] apFields = { //
                encloseInTag(createDataTag("simulated-technology")), //
                encloseInTag(createDataTag("channel")), //
                encloseInTag(createDataTag("antenna-tx-power")), //
                encloseInTag(createDataTag("antenna-type")) //
        };

        // Build access points table
        AccessPointTableBuilder.buildWithNumber(settings, wmlp, Optional.of(owner),
                Optional.of("measured"), Optional.empty(), Optional.of(false), networkFields,
                apFields, true);

        // <#{"else":{}}#>
        String elseTag = encloseInTag(toJson(createTag("else", createTag())));
        // The else branch holds only the localized no-access-points text, the same text the
        // by-owner section uses.
        addParagraphWithText(wmlp, mainDocumentPart, elseTag, JcEnumeration.LEFT, COURIER_PLAIN_10);

        // No table for this owner
        addParagraphWithText(wmlp, mainDocumentPart,
                Messages.getString("NoAccessPointsReportElement.Text"), JcEnumeration.LEFT,
                HELVETICA_PLAIN_12);

        // <#{"endif":{}}#>
        String endIfTag = encloseInTag(toJson(createTag("endif", createTag())));
        // Each owner block ends with its own endif, so the two blocks follow one another without
        // nesting.
        addParagraphWithText(wmlp, mainDocumentPart, endIfTag, JcEnumeration.LEFT, COURIER_PLAIN_10);
    }

}
