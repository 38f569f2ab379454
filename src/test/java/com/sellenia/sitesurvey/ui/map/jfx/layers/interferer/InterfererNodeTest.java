package com.sellenia.sitesurvey.ui.map.jfx.layers.interferer;

import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.ui.RunningProgram;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.FrequencyBand;

import java.util.Collections;
import java.util.HashMap;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.AmbientLight;
import javafx.scene.image.ImageView;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;

import org.junit.BeforeClass;
import org.junit.Test;

public class InterfererNodeTest {

    @BeforeClass
    public static void startToolkit() {
        RunningProgram.startToolkit();
    }

    @Test
    public void onARotatedMapTheIconWithout3dStaysOnItsInterferer() throws Exception {
        assumeFalse(Platform.isSupported(ConditionalFeature.SCENE3D));
        Interferer interferer = new Interferer(new ID(), Collections.emptySet());
        interferer.setBand(FrequencyBand.TWO);
        interferer.setPosition(new Position(new DefaultMap("Ground floor"), Point.create(200, 100)));

        Bounds icon = onFx(() -> {
            InterfererNode node = new InterfererNode(new InterfererData(interferer, new HashMap<>()),
                    new Scale(10, 10), new AmbientLight(), new Rotate(90));
            ImageView view = (ImageView) node.getChildren().stream()
                    .filter(ImageView.class::isInstance).findFirst().get();
            return view.localToParent(view.getLayoutBounds());
        });

        assertTrue(icon.toString(), icon.contains(200, 100));
    }
}
