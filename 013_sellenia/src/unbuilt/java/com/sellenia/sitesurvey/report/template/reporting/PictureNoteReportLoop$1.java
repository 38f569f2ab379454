package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.picturenote.PictureNote;

import java.util.Comparator;

class PictureNoteReportLoop$1
implements Comparator<PictureNote> {
    final PictureNoteReportLoop reportLoop;

    PictureNoteReportLoop$1(PictureNoteReportLoop pictureNoteReportLoop) {
        this.reportLoop = pictureNoteReportLoop;
    }

    /**
     * Ascending by x coordinate, so every picture note needs a position with a point. Boxing to
     * Double orders NaN after all numbers.
     */
    @Override
    public int compare(PictureNote o1, PictureNote o2) {
        return ((Double)o1.getPosition().getPoint().getX()).compareTo((Double)o2.getPosition().getPoint().getX());
    }
}
