package com.sellenia.sitesurvey.ui.map.jfx.layers.crop;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropHandlePositioner.CropHandleName;

import java.util.HashMap;
import java.util.Map;

import javafx.geometry.Point2D;
import javafx.scene.transform.Affine;

import org.junit.Test;

public class CropHandleDataTest {

    @Test
    public void aDragLeavingTheCropSmallerThanTheMinimumSizeIsReverted() {
        Map<CropHandleName, CropHandleData> handles = new HashMap<>();
        Affine viewToWorld = new Affine();
        handles.put(CropHandleName.TOP_LEFT, new CropHandleData(CropHandleName.TOP_LEFT, handles, viewToWorld,
                0, 0, asList(Axis.X, Axis.Y)));
        CropHandleData bottomRight = new CropHandleData(CropHandleName.BOTTOM_RIGHT, handles, viewToWorld,
                100, 100, asList(Axis.X, Axis.Y));
        handles.put(CropHandleName.BOTTOM_RIGHT, bottomRight);

        // At scale 1 the minimum size is 30 on both axes; 20 x 20 is still a positive rectangle.
        bottomRight.dragTo(new Point2D(20, 20));

        assertEquals(100, bottomRight.getCornerXProperty().get(), 0);
        assertEquals(100, bottomRight.getCornerYProperty().get(), 0);
    }
}
