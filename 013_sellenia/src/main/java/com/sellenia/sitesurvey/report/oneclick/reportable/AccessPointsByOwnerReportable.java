/*
 * Writes one report-template section for the access points of a single owner, which isMine selects
 * as "my" or "other". doReport starts a new page and writes a heading whose floor name stays a
 * <#${floor-name}#> placeholder. It then calls add twice, first for simulated and then for
 * measured access points. Each add call appends, in order, a title, an if tag that counts Wi-Fi
 * access points of that owner and type, the access point table from AccessPointTableBuilder, an
 * else tag with a no-access-points message, and an endif tag. Everything goes into the main
 * document part.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.sitesurvey.report.template.tags.DocxComparator;
import com.sellenia.survey.model.map.Map;

import java.text.MessageFormat;
import java.util.Collections;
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

public class AccessPointsByOwnerReportable extends AbstractReportable {

    /**
     * Chooses the section title keys and the owner value, "my" or "other", used in the tags and
     * the table filter.
     */
    private boolean isMine;

    public AccessPointsByOwnerReportable(boolean isMine) {
        // Passes a localized section title chosen by owner, together with an empty child list.
        super(
                Messages.getString(isMine
                        ? "AccessPointsReportElement.MyAccesssPointsSectionTitle"
                        : "AccessPointsReportElement.OtherAccessPointsSectionTitle"),
                Collections.emptyList(), false);

        this.isMine = isMine;
    }

    /**
     * Output order matters: the page break paragraph comes first so the heading opens the new
     * page, and the simulated block precedes the measured one.
     */
    @Override
    public void doReport(ReportSettings settings, TemplateBuilderHelper helper,
            WordprocessingMLPackage wmlp, Map currentPlan) throws TemplateBuilderException {
        MainDocumentPart mainDocumentPart = wmlp.getMainDocumentPart();

        // Start process after page break
        addParagraphWithBreak(wmlp, mainDocumentPart, STBrType.PAGE, null, null);

        // The floor name is not resolved here; the format receives <#${floor-name}#> as its
        // argument, so the heading keeps a placeholder.
        addParagraphWithText(wmlp, mainDocumentPart,
                MessageFormat.format(
                        Messages.getString(
                                isMine
                                        ? "AccessPointsReportElement.mySectionTitleFormat"
                                        : "AccessPointsReportElement.otherSectionTitleFormat"),
                        encloseInTag(createDataTag("floor-name"))),
                JcEnumeration.LEFT, HELVETICA_BOLD_16);

        // Simulated access points table
        add(settings, helper, wmlp, currentPlan,
                MessageFormat.format(
                        Messages.getString("AccessPointsReportElement.simulatedSectionTitle"),
                        encloseInTag(createDataTag("floor-name"))),
                "simulated");

        // Measured access points table
        add(settings, helper, wmlp, currentPlan,
                MessageFormat.format(
                        Messages.getString("AccessPointsReportElement.measuredSectionTitle"),
                        encloseInTag(createDataTag("floor-name"))),
                "measured");
    }

    /**
     * Writes one conditional block: the table sits between the if and else tag paragraphs, and the
     * no-access-points text sits between else and endif, so these form the two branches of the if.
     */
    private void add(ReportSettings settings, TemplateBuilderHelper helper,
            WordprocessingMLPackage wmlp, Map currentPlan, String title, String type)
            throws TemplateBuilderException {

        MainDocumentPart mainDocumentPart = wmlp.getMainDocumentPart();

        // The title arrives already formatted with the floor-name placeholder.
        addParagraphWithText(wmlp, mainDocumentPart, title, JcEnumeration.LEFT, HELVETICA_BOLD_12);

        // Create following json as a tag:
        // {
        // "if": {
        // "count": {
        // "type": "aps",
        // "filter": {
        // "include": {"owner": "my", "type": "simulated", "radio-technology": "wifi"}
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
                                                "include", createTag("owner", isMine ? "my" : "other", //
                                                        "type", type, //
                                                        "radio-technology", "wifi")),
                                        "comparator", DocxComparator.GREATER.getPrimaryAlias(), //
                                        "compare-to", "0")))));

        // Written as its own paragraph. For mine and simulated it reads
        // <#{"if":{"count":{"type":"aps","filter":{"include":{"owner":"my","type":"simulated","radio-technology":"wifi"}},"comparator":...,"compare-to":"0"}}}#>,
        // with field order set by HashMap.
        addParagraphWithText(wmlp, mainDocumentPart, ifTag, JcEnumeration.LEFT, COURIER_PLAIN_10);

        // Loop markers wrap a cell so its content repeats per network, for example
        // <#{"loop-start":{"type":"networks"}}#><#${mac}#><#${nl}#><#{"loop-end":{"type":"networks"}}#>.
        String loopStartTag = encloseInTag(toJson(createTag("loop-start", createTag("type", "networks"))));
        String loopEndTag = encloseInTag(toJson(createTag("loop-end", createTag("type", "networks"))));
        String nl = createNewlineTag();

        // Four network-level columns, in order technology, channel, mac and ssid, each listing one
        // value per network on its own line.
        String[] networkFields = {//
                loopStartTag + encloseInTag(createDataTag("technology")) + nl + loopEndTag, //
                loopStartTag + encloseInTag(createDataTag("channel")) + nl + loopEndTag, //
                loopStartTag + encloseInTag(createDataTag("mac")) + nl + loopEndTag, //
                loopStartTag + encloseInTag(createDataTag("ssid")) + nl + loopEndTag };

        // Four access-point-level placeholders filled once per access point. The owner, type and
        // "wifi" values passed to the table builder repeat the if filter values.
        String[] apFields = { //
                encloseInTag(createDataTag("simulated-technology")), //
                encloseInTag(createDataTag("channel")), //
                encloseInTag(createDataTag("antenna-tx-power")), //
                encloseInTag(createDataTag("antenna-type")) //
        };

        // Build access points table
        AccessPointTableBuilder.buildWithNumber(settings, wmlp, Optional.of(isMine ? "my" : "other"),
                Optional.of(type), Optional.of("wifi"), Optional.of(true), networkFields, apFields,
                true);

        // <#{"else":{}}#>
        String elseTag = encloseInTag(toJson(createTag("else", createTag())));
        // Else and endif are separate paragraphs after the table, each carrying an empty object,
        // as in <#{"else":{}}#>.
        addParagraphWithText(wmlp, mainDocumentPart, elseTag, JcEnumeration.LEFT, COURIER_PLAIN_10);

        // No access points
        addParagraphWithText(wmlp, mainDocumentPart,
                Messages.getString("NoAccessPointsReportElement.Text"), JcEnumeration.LEFT,
                HELVETICA_PLAIN_12);

        // <#{"endif":{}}#>
        String endIfTag = encloseInTag(toJson(createTag("endif", createTag())));
        // Closes the if opened above for this type.
        addParagraphWithText(wmlp, mainDocumentPart, endIfTag, JcEnumeration.LEFT, COURIER_PLAIN_10);
    }
}
