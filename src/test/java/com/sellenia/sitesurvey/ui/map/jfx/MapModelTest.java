package com.sellenia.sitesurvey.ui.map.jfx;

import static org.junit.Assert.assertEquals;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.map.MapMenuTest;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.DefaultMapRepository;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.scale.Scale;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mapFromPngShowsAtImageSizeAndFollowsRescaling() throws Exception {
        File png = folder.newFile("floor.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        Map map = new DefaultMap("Floor 1", new Scale(10), new DefaultImageManager().newImageFromFile(png));
        DefaultMapRepository maps = new DefaultMapRepository();
        maps.add(map);

        MapModel model = MapModel.createForTest(maps, new ActiveMapSelection(map));

        assertEquals(300, model.getMapWidth(), 0);
        assertEquals(200, model.getMapHeight(), 0);
        assertEquals(10, model.getMapScaleUnitsPerMeter(), 1e-9);

        map.setScale(new Scale(25));

        assertEquals(25, model.getMapScaleUnitsPerMeter(), 1e-9);
    }

    @Test
    public void rescalingAnotherMapLeavesTheShownMap() throws Exception {
        File png = MapMenuTest.png(folder.getRoot(), "floor", 300, 200);
        Map shown = new DefaultMap("Floor 1", new Scale(10), new DefaultImageManager().newImageFromFile(png));
        Map other = new DefaultMap("Floor 2", new Scale(10), new DefaultImageManager().newImageFromFile(png));
        DefaultMapRepository maps = new DefaultMapRepository();
        maps.add(shown);
        maps.add(other);

        MapModel model = MapModel.createForTest(maps, new ActiveMapSelection(shown));
        other.setScale(new Scale(25));

        assertEquals(shown.getId(), model.mapId.get());
        assertEquals(10, model.getMapScaleUnitsPerMeter(), 1e-9);
    }
}
