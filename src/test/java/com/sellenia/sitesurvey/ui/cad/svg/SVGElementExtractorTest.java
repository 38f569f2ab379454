/*
 * Tests that SVGElementExtractor reads one layer's SVG file into path nodes, and that a CADLayer
 * built from those nodes measures them for the wall detection: number of paths, segment types,
 * path length and the point at a given distance along a path.
 */
package com.sellenia.sitesurvey.ui.cad.svg;

import static org.junit.Assert.*;

import com.sellenia.geometry2d.Point2D;
import com.sellenia.model.wall.detection.cad.layer.CadPaths.PathSegType;
import com.sellenia.sitesurvey.ui.cad.CADLayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SVGElementExtractorTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void layerPathsOfTheSvgAreMeasuredForTheWallDetection() throws Exception {
        File svg = dir.newFile("A-WALL.svg");
        Files.write(svg.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"1024\" height=\"768\">"
                + "<g><path d=\"M 10 20 L 110 20\"/><line x1=\"0\" y1=\"0\" x2=\"5\" y2=\"5\"/></g></svg>")
                .getBytes(StandardCharsets.UTF_8));

        // Reads A-WALL.svg from the given folder at the export size of 1024 by 768.
        SVGElementExtractor extractor = new SVGElementExtractor(dir.getRoot().getPath(), "A-WALL.svg", 1024, 768);
        CADLayer layer = new CADLayer("A-WALL", null, Collections.emptyList(), Collections.emptyList(),
                extractor.getPathNodes());

        // The <line> element beside the <path> is not counted, so only one path is expected.
        assertEquals(1, layer.getNumberOfPaths());
        // Segment 1 of path 0 is the L after the starting M.
        assertEquals(PathSegType.LINETO, layer.getPathSegType(0, 1));
        // The path runs from (10, 20) to (110, 20), a length of 100.
        assertEquals(100, layer.getTotalLenght(0), 1e-3);
        // 50 units along the path from (10, 20) is (60, 20).
        Point2D middle = layer.getPointAt(0, 50);
        assertEquals(60, middle.getX(), 1e-3);
        assertEquals(20, middle.getY(), 1e-3);
    }
}
