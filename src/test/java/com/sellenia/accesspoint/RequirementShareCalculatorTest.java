package com.sellenia.accesspoint;

import static org.junit.Assert.assertEquals;

import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.scale.Scale;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * A capacity requirement is shared between the maps by the area each map needs it on (the whole
 * map while it has no client areas), in square meters.
 */
public class RequirementShareCalculatorTest {

    @Test
    public void mapsShareTheRequirementByTheirAreaInSquareMeters() throws Exception {
        SiteSurveyDomain domain = new DefaultSiteSurveyDomain();
        DefaultMap fine = map("fine", 10.0);   // 40 x 30 px at 10 px/m: 12 m2
        DefaultMap coarse = map("coarse", 5.0); // 40 x 30 px at 5 px/m: 48 m2
        domain.getMapRepository().add(fine);
        domain.getMapRepository().add(coarse);
        RequirementShareCalculator shares = new RequirementShareCalculator(domain.getMapRepository(),
                domain.getCoverageAreaRepository(), domain.getHoleInFloorRepository());

        assertEquals(0.2, shares.getShareForMap(fine), 1e-9);
        assertEquals(0.8, shares.getShareForMap(coarse), 1e-9);

        // a new map takes its part at once
        DefaultMap third = map("third", 5.0);
        domain.getMapRepository().add(third);
        assertEquals(12.0 / 108, shares.getShareForMap(fine), 1e-9);
        assertEquals(48.0 / 108, shares.getShareForMap(third), 1e-9);
    }

    private static DefaultMap map(String name, double pixelsPerMeter) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        return new DefaultMap(name, new Scale(pixelsPerMeter),
                new DefaultImageManager().newImageFromStream(new ByteArrayInputStream(png.toByteArray())));
    }
}
