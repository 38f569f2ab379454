/*
 * Table column whose cells show a small solid swatch of the row's paint. It renders the paint into
 * a 16x16 image, converts it with ItextUtil into an iText image, and adds that to the cell.
 */
package com.sellenia.sitesurvey.report.connectivity;

import com.sellenia.sitesurvey.report.CellBuilder;
import com.sellenia.sitesurvey.report.ItextUtil;
import com.sellenia.sitesurvey.report.ReportTableColumn;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Image;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.image.BufferedImage;

public class ColorLabelColumn extends ReportTableColumn<AssociatedAccessPointRow> {

    public ColorLabelColumn() {
        super(Messages.getString("ColorLabelColumn.Title"));
    }

    @Override
    public void buildCell(CellBuilder cellBuilder, AssociatedAccessPointRow row) {
        try {
            // If iText rejects the image, the BadElementException is swallowed and no image is
            // added to this cell.
            cellBuilder.addImage(createColorLabel(row.getPaint()));
        } catch (BadElementException ignore) {
        }
    }

    private Image createColorLabel(Paint paint) {
        // The image has an alpha channel, so a translucent paint keeps its transparency in the
        // swatch.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2 = image.createGraphics();
        try {
            g2.setPaint(paint);
            g2.fillRect(0, 0, image.getWidth(), image.getHeight());
        } finally {
            // Disposing in finally releases the graphics context even if painting throws.
            g2.dispose();
        }
        
        return ItextUtil.createReportImage(image);        
    }
}
