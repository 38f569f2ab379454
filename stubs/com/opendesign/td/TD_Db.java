package com.opendesign.td;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGsDevice;
import com.opendesign.core.RxSystemServicesImpl;

import java.util.List;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class TD_Db {

    public static void odInitialize(RxSystemServicesImpl systemServices) {
    }

    public static void odUninitialize() {
    }

    /**
     * Gives the device the active layout's lines and the drawing's extents as its view. The Model layout shows model
     * space (the lines and polylines of the layers that are on); paper space is not read, so another layout is empty.
     */
    public static OdGsDevice setupActiveLayoutViews(OdGsDevice device, OdGiContextForDbDatabase context) {
        OdDbDatabase database = context.database();
        if ("Model".equals(database.findActiveLayout(true))) {
            device.setView(database.getEXTMIN().getX(), database.getEXTMIN().getY(), database.getEXTMAX().getX(),
                    database.getEXTMAX().getY());
            for (OdDbCurve curve : database.visibleModelSpaceCurves()) {
                OdCmColor color = curve.drawColor();
                List<OdGePoint3d> points = curve.drawPoints();
                for (int i = 1; i < points.size(); i++) {
                    device.addLine(points.get(i - 1).getX(), points.get(i - 1).getY(), points.get(i).getX(),
                            points.get(i).getY(), color.red() << 16 | color.green() << 8 | color.blue());
                }
            }
        }
        return device;
    }
}
