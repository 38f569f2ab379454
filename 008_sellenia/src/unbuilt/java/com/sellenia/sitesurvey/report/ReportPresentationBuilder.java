/*
 * Declares the steps a report output format must support: nested chapters and sections (numbered
 * or not), a cover page, a header and footer, page breaks, tables, paragraphs, and map images
 * showing heatmaps, access points and survey routes. Report elements call these methods in
 * document order, as StrongestAccessPointHeatmapReportElement does when it appends a heatmap and
 * then a table.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.survey.model.map.Map;

import java.awt.image.BufferedImage;
import java.util.List;

public interface ReportPresentationBuilder {

    public void startSection(String title);

    public void startSection(String title, boolean numbered);

    public void startSectionWithoutNumbering(String title);

    public void endSection();

    public void startChapter(String title);

    public void endChapter();

    public void newPage();

    public <T> void buildTable(ReportTableModel<T> tableModel);

    public void startCoverpage(String title);

    public void endCoverPage();

    public void addAccessPointsImage(Map map, AccessPointsGroup accessPointsGroup,
            java.util.Map<CompositeAccessPoint, Integer> accessPointsWithRowNumbers);

    public void appendHeatmapImage(Map map, String heatmapName);

    /**
     * Returns the annotations that StrongestAccessPointsHeatmapTable turns into row numbers, radio
     * paints and table rows, so this heatmap must be appended before that table is built.
     */
    public AccessPointAnnotations appendStrongestAccessPointHeatmap(Map map, AccessPointsGroup myAccessPointsGroup);

    public void appendSurveysMapImage(Map map, List<Survey> surveys);

    public void appendParagraph(String text);

    public void appendCenteredImage(BufferedImage image);

    public void appendFloorSummaryImage(Map map, List<Survey> surveys, List<CompositeAccessPoint> accessPoints, AccessPointsGroup accessPointsGroup);

    public void appendRequirementDescription(Requirement requirement);

    public void setHeader(String header);

    public void setFooter(BufferedImage footer);

    public void appendHeatmapImageWithAccessPoints(Map map, List<CompositeAccessPoint> accessPoints,
            AccessPointsGroup accessPointsGroup, String heatmapName);

    public void appendAssociatedAccessPointHeatmap(Map map);

}
