package com.opendesign.td;

import com.opendesign.core.Globals;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGsModule;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
/**
 * The SVG export module. Loading it registers the SVGOUT command, which writes model space (the lines and polylines
 * of the layers that are on) as an SVG file: the drawing's extents fitted into the output's width and height and
 * centred, y upwards, each line or polyline a polyline element in a group stroked in its colour. The scripted input
 * gives the output path on its first line, then the format ".svg", a font, a number, the height and the width.
 */
public class SvgExportModule extends OdGsModule {

    public SvgExportModule() {
        Globals.odedRegCmds().addCommand("SVGOUT", context -> svgOut((ExDbCommandContext) context));
    }

    private static void svgOut(ExDbCommandContext context) {
        String[] input = context.input.input().split("\n", 2);
        List<String> answers = Arrays.asList(input[1].trim().split("\\s+"));
        int format = answers.indexOf(".svg");
        double height = Double.parseDouble(answers.get(format + 3));
        double width = Double.parseDouble(answers.get(format + 4));

        OdDbDatabase database = context.database;
        OdGePoint3d min = database.getEXTMIN(), max = database.getEXTMAX();
        double spanX = max.getX() - min.getX(), spanY = max.getY() - min.getY();
        double scale = Math.min(spanX > 0 ? width / spanX : Double.MAX_VALUE,
                spanY > 0 ? height / spanY : Double.MAX_VALUE);
        scale = scale == Double.MAX_VALUE ? 1 : scale;
        double left = (width - spanX * scale) / 2, bottom = height - (height - spanY * scale) / 2;

        StringBuilder svg = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append(String.format(Locale.ROOT, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%s\" "
                        + "height=\"%s\" viewBox=\"0 0 %s %s\">\n", number(width), number(height), number(width),
                        number(height)));
        for (OdDbCurve curve : database.visibleModelSpaceCurves()) {
            OdCmColor color = curve.drawColor();
            StringBuilder points = new StringBuilder();
            for (OdGePoint3d point : curve.drawPoints()) {
                points.append(points.length() == 0 ? "" : " ")
                        .append(number(left + (point.getX() - min.getX()) * scale)).append(',')
                        .append(number(bottom - (point.getY() - min.getY()) * scale));
            }
            svg.append(String.format(Locale.ROOT, "<g stroke=\"rgb(%d,%d,%d)\" stroke-width=\"1\" fill=\"none\">\n"
                    + "<polyline points=\"%s\"/>\n</g>\n", color.red(), color.green(), color.blue(), points));
        }
        svg.append("</svg>\n");
        try {
            Files.write(Paths.get(input[0].trim()), svg.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String number(double value) {
        return String.format(Locale.ROOT, "%.3f", value).replaceAll("\\.?0+$", "");
    }
}
