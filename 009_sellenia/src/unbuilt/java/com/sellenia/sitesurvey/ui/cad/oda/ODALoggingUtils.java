/*
 * Writes diagnostic descriptions of a drawing database from the com.opendesign API to an SLF4J
 * logger, and builds a CSV summary of its header. dumpAll runs the section dumps in a fixed order:
 * header, dimension styles, viewports, views, layers, then multiline styles. Each section is
 * bracketed by START and END marker lines. The table dumps share one pattern: open the table from
 * the id the database returns, walk it with an iterator, and open each record from its id before
 * logging its properties. The string helpers at the end format dates, points and vectors for both
 * the log and the CSV, and the only state the class holds is its static logger.
 */
package com.sellenia.sitesurvey.ui.cad.oda;

import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint2d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.td.OdDb2dPolyline;
import com.opendesign.td.OdDbArc;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbDate;
import com.opendesign.td.OdDbDictionary;
import com.opendesign.td.OdDbDictionaryIterator;
import com.opendesign.td.OdDbDimStyleTable;
import com.opendesign.td.OdDbDimStyleTableRecord;
import com.opendesign.td.OdDbLayerTable;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbLayout;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbMlineStyle;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbPolyline;
import com.opendesign.td.OdDbSymbolTableIterator;
import com.opendesign.td.OdDbText;
import com.opendesign.td.OdDbViewTable;
import com.opendesign.td.OdDbViewTableRecord;
import com.opendesign.td.OdDbViewportTable;
import com.opendesign.td.OdDbViewportTableRecord;
import com.opendesign.td.OpenMode;

import java.util.Locale;
import java.util.StringJoiner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only helper with no instance state, so every method can be called from anywhere in any
 * order; each call just reads the objects it is given and logs them.
 */
public class ODALoggingUtils {

    /**
     * Every dump method logs through this single logger, mostly at info level; only the plain line
     * branch of dumpDBObjectInfo uses debug.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ODALoggingUtils.class);

    /**
     * The order of the calls fixes the order of the sections in the log; the header runs in full
     * mode here, so every header variable is logged, not only the basic subset.
     */
    public static void dumpAll(OdDbDatabase database) {
        dumpHeader(database, true);
        dumpDimStyles(database);
        dumpViewports(database);
        dumpViews(database);
        dumpLayersInfo(database);
        dumpMLineStyles(database);
    }

    /**
     * Runs the header dump with the flag off, which logs only the file name, version, the two
     * dates, extents, insertion units, limits check, limits and measurement, between the same
     * START and END markers.
     */
    public static void dumpBasicInfo(OdDbDatabase database) {
        dumpHeader(database, false);
    }

    /**
     * Logs style and layer properties of a single entity, choosing the branch by the first
     * isKindOf test that matches; because isKindOf also accepts derived classes, a subclass of an
     * earlier type would take that earlier branch, so the order of the tests matters.
     */
    public static void dumpDBObjectInfo(OdDbObject odDbObject) {
        // Each cast is done only after its matching isKindOf check, so the cast is applied to an
        // object already known to be of that kind.
        if (odDbObject.isKindOf(OdDbLine.desc())) {
            OdDbLine line = OdDbLine.cast(odDbObject);
            // This branch alone logs at debug level, so its line is dropped unless debug is
            // enabled for this logger, although all eight getters are still called first because
            // Java evaluates the arguments before the call.
            LOGGER.debug("OdDbLine (color: {}, colorIndex: {} , type: {} , type scale: {} , material: {}, plotStylename: {}, thickness: {}, layer: {})",
                    line.color().colorName(),
                    line.colorIndex(),
                    line.linetype(),
                    line.linetypeScale(),
                    line.material(),
                    line.plotStyleName(),
                    line.thickness(),
                    line.layer());
        } else if (odDbObject.isKindOf(OdDbPolyline.desc())) {
            OdDbPolyline line = OdDbPolyline.cast(odDbObject);
            LOGGER.info("OdDbPolyLine (color: {}, colorIndex: {}, type: {}, type scale: {}, material: {}, plotStylename: {}, thickness: {}, layer: {})",
                    line.color().colorName(),
                    line.colorIndex(),
                    line.linetype(),
                    line.linetypeScale(),
                    line.material(),
                    line.plotStyleName(),
                    line.thickness(),
                    line.layer());
        } else if (odDbObject.isKindOf(OdDb2dPolyline.desc())) {
            OdDb2dPolyline odDb2DPolyline = OdDb2dPolyline.cast(odDbObject);
            LOGGER.info("OdDb2dPolyline (color: {}, colorIndex: {}, type: {}, type scale: {}, material: {}, plotStylename: {}, thickness: {}, layer: {})",
                    odDb2DPolyline.color().colorName(),
                    odDb2DPolyline.colorIndex(),
                    odDb2DPolyline.linetype(),
                    odDb2DPolyline.linetypeScale(),
                    odDb2DPolyline.material(),
                    odDb2DPolyline.plotStyleName(),
                    odDb2DPolyline.thickness(),
                    odDb2DPolyline.layer());
        } else if (odDbObject.isKindOf(OdDbArc.desc())) {
            OdDbArc arc = OdDbArc.cast(odDbObject);
            LOGGER.info("OdDbArc (color: {}, colorIndex: {}, type: {}, type scale: {}, , material: {}, plotStylename: {}, thickness: {}, layer: {})",
                    arc.color().colorName(),
                    arc.colorIndex(),
                    arc.linetype(),
                    arc.linetypeScale(),
                    arc.material(),
                    arc.plotStyleName(),
                    arc.thickness(),
                    arc.layer());
        } else if (odDbObject.isKindOf(OdDbText.desc())) {
            OdDbText text = OdDbText.cast(odDbObject);
            // Same property set as the other branches, with the text content logged first.
            LOGGER.info("OdDbText (text: {}, color: {}, colorIndex: {}, type: {}, type scale: {}, material: {}, plotStylename: {}, thickness: {}, layer: {})",
                    text.textString(),
                    text.color().colorName(),
                    text.colorIndex(),
                    text.linetype(),
                    text.linetypeScale(),
                    text.material(),
                    text.plotStyleName(),
                    text.thickness(),
                    text.layer());
        } else {
            // Any object that matches none of the five kinds is logged through its own toString.
            LOGGER.info("non-line object: {}", odDbObject);
        }
    }

    /**
     * Logs header variables by their conventional upper-case names; the dumpAll flag adds the long
     * optional blocks, while the fields outside those blocks are logged in both modes. The
     * optional blocks are interleaved with the always-logged fields so that the output stays in
     * alphabetical order of variable name in either mode.
     */
    public static void dumpHeader(OdDbDatabase db, boolean dumpAll) {
        LOGGER.info("HEADER START ==============================================");

        LOGGER.info("Filename: {}", db.getFilename());
        // Logged through the returned object's own toString.
        LOGGER.info("File DWG Version: {}", db.originalFileVersion());

        // Creation and update dates go through odDateToString, the same format the CSV uses.
        LOGGER.info("TDCREATE: {}", odDateToString(db.getTDCREATE()));
        LOGGER.info("TDUPDATE: {}", odDateToString(db.getTDUPDATE()));

        // First optional block, covering the variables that sort before EXTMAX.
        if(dumpAll) {
            LOGGER.info("ANGBASE: {}", db.getANGBASE());
            LOGGER.info("ANGDIR: {}", db.getANGDIR());
            LOGGER.info("ATTMODE: {}", db.getATTMODE());
            LOGGER.info("AUNITS: {}", db.getAUNITS());
            LOGGER.info("AUPREC: {}", db.getAUPREC());
            LOGGER.info("CECOLOR: {}", db.getCECOLOR());
            LOGGER.info("CELTSCALE: {}", db.getCELTSCALE());
            LOGGER.info("CHAMFERA: {}", db.getCHAMFERA());
            LOGGER.info("CHAMFERB: {}", db.getCHAMFERB());
            LOGGER.info("CHAMFERC: {}", db.getCHAMFERC());
            LOGGER.info("CHAMFERD: {}", db.getCHAMFERD());
            LOGGER.info("CMLJUST: {}", db.getCMLJUST());
            LOGGER.info("CMLSCALE: {}", db.getCMLSCALE());
            // These dimension values are read from the database itself, not from a dimension style
            // record; dumpDimStyles logs the same names for each record, so the two can be
            // compared.
            LOGGER.info("DIMADEC: {}", db.dimadec());
            LOGGER.info("DIMALT: {}", db.dimalt());
            LOGGER.info("DIMALTD: {}", db.dimaltd());
            LOGGER.info("DIMALTF: {}", db.dimaltf());
            LOGGER.info("DIMALTRND: {}", db.dimaltrnd());
            LOGGER.info("DIMALTTD: {}", db.dimalttd());
            LOGGER.info("DIMALTTZ: {}", db.dimalttz());
            LOGGER.info("DIMALTU: {}", db.dimaltu());
            LOGGER.info("DIMALTZ: {}", db.dimaltz());
            LOGGER.info("DIMAPOST: {}", db.dimapost());
            LOGGER.info("DIMASZ: {}", db.dimasz());
            LOGGER.info("DIMATFIT: {}", db.dimatfit());
            LOGGER.info("DIMAUNIT: {}", db.dimaunit());
            LOGGER.info("DIMAZIN: {}", db.dimazin());
            LOGGER.info("DIMCEN: {}", db.dimcen());
            LOGGER.info("DIMCLRD: {}", db.dimclrd());
            LOGGER.info("DIMCLRE: {}", db.dimclre());
            LOGGER.info("DIMCLRT: {}", db.dimclrt());
            LOGGER.info("DIMDEC: {}", db.dimdec());
            LOGGER.info("DIMDLE: {}", db.dimdle());
            LOGGER.info("DIMDLI: {}", db.dimdli());
            LOGGER.info("DIMDSEP: {}", db.dimdsep());
            LOGGER.info("DIMEXE: {}", db.dimexe());
            LOGGER.info("DIMEXO: {}", db.dimexo());
            LOGGER.info("DIMFRAC: {}", db.dimfrac());
            LOGGER.info("DIMGAP: {}", db.dimgap());
            LOGGER.info("DIMJUST: {}", db.dimjust());
            LOGGER.info("DIMLFAC: {}", db.dimlfac());
            LOGGER.info("DIMLIM: {}", db.dimlim());
            LOGGER.info("DIMLUNIT: {}", db.dimlunit());
            LOGGER.info("DIMLWD: {}", db.dimlwd());
            LOGGER.info("DIMLWE: {}", db.dimlwe());
            LOGGER.info("DIMPOST: {}", db.dimpost());
            LOGGER.info("DIMRND: {}", db.dimrnd());
            LOGGER.info("DIMSAH: {}", db.dimsah());
            LOGGER.info("DIMSCALE: {}", db.dimscale());
            LOGGER.info("DIMSD1: {}", db.dimsd1());
            LOGGER.info("DIMSD2: {}", db.dimsd2());
            LOGGER.info("DIMSE1: {}", db.dimse1());
            LOGGER.info("DIMSE2: {}", db.dimse2());
            LOGGER.info("DIMSOXD: {}", db.dimsoxd());
            LOGGER.info("DIMTAD: {}", db.dimtad());
            LOGGER.info("DIMTDEC: {}", db.dimtdec());
            LOGGER.info("DIMTFAC: {}", db.dimtfac());
            LOGGER.info("DIMTIH: {}", db.dimtih());
            LOGGER.info("DIMTIX: {}", db.dimtix());
            LOGGER.info("DIMTM: {}", db.dimtm());
            LOGGER.info("DIMTOFL: {}", db.dimtofl());
            LOGGER.info("DIMTOH: {}", db.dimtoh());
            LOGGER.info("DIMTOL: {}", db.dimtol());
            LOGGER.info("DIMTOLJ: {}", db.dimtolj());
            LOGGER.info("DIMTP: {}", db.dimtp());
            LOGGER.info("DIMTSZ: {}", db.dimtsz());
            LOGGER.info("DIMTVP: {}", db.dimtvp());
            LOGGER.info("DIMTXT: {}", db.dimtxt());
            LOGGER.info("DIMTZIN: {}", db.dimtzin());
            LOGGER.info("DIMUPT: {}", db.dimupt());
            LOGGER.info("DIMZIN: {}", db.dimzin());
            LOGGER.info("DISPSILH: {}", db.getDISPSILH()); // Controls the display of silhouette curves of body objects in Wireframe mode.
            LOGGER.info("DRAWORDERCTL: {}", db.getDRAWORDERCTL());
            LOGGER.info("ELEVATION: {}", db.getELEVATION());
        }

        // Extents are logged in both modes, formatted as six-decimal x/y/z strings.
        LOGGER.info("EXTMAX: {}", odPoint3DToString(db.getEXTMAX()));
        LOGGER.info("EXTMIN: {}", odPoint3DToString(db.getEXTMIN()));

        // Optional variables that sort between EXTMIN and INSUNITS.
        if(dumpAll) {
            LOGGER.info("FACETRES: {}", db.getFACETRES());
            LOGGER.info("FILLETRAD: {}", db.getFILLETRAD());
            LOGGER.info("FILLMODE: {}", db.getFILLMODE());
            LOGGER.info("INSBASE: {}", odPoint3DToString(db.getINSBASE()));
        }

        // Shows the enum constant's name followed by its Java ordinal, its position in the enum
        // declaration, in brackets; for example, a constant declared fifth prints as its name
        // followed by " (4)". The CSV uses the same format.
        LOGGER.info("INSUNITS: {}", db.getINSUNITS().name() + " (" + db.getINSUNITS().ordinal() + ")");

        if(dumpAll) {
            LOGGER.info("ISOLINES: {}", db.getISOLINES());
        }

        // Logged here as the raw boolean, whereas the CSV turns it into "yes" or "no".
        LOGGER.info("LIMCHECK: {}", db.getLIMCHECK());
        LOGGER.info("LIMMAX: {}", odPoint2DToString(db.getLIMMAX()));
        LOGGER.info("LIMMIN: {}", odPoint2DToString(db.getLIMMIN()));

        // Each optional block sits between two always-logged fields so that the alphabetical order
        // holds.
        if(dumpAll) {
            LOGGER.info("LTSCALE: {}", db.getLTSCALE());
            LOGGER.info("LUNITS: {}", db.getLUNITS());
            LOGGER.info("LUPREC: {}", db.getLUPREC());
            LOGGER.info("MAXACTVP: {}", db.getMAXACTVP());
        }

        LOGGER.info("MEASUREMENT: {}", db.getMEASUREMENT());

        // Last optional block, covering everything after MEASUREMENT; UCS axis directions are
        // formatted with the vector helper, and origins and points with the point helpers.
        if(dumpAll) {
            LOGGER.info("MIRRTEXT: {}", db.getMIRRTEXT());
            LOGGER.info("ORTHOMODE: {}", db.getORTHOMODE());
            LOGGER.info("PDMODE: {}", db.getPDMODE());
            LOGGER.info("PDSIZE: {}", db.getPDSIZE());
            LOGGER.info("PELEVATION: {}", db.getPELEVATION());
            LOGGER.info("PELLIPSE: {}", db.getPELLIPSE());
            LOGGER.info("PEXTMAX: {}", odPoint3DToString(db.getPEXTMAX()));
            LOGGER.info("PEXTMIN: {}", odPoint3DToString(db.getPEXTMIN()));
            LOGGER.info("PINSBASE: {}", odPoint3DToString(db.getPINSBASE()));
            LOGGER.info("PLIMCHECK: {}", db.getPLIMCHECK());
            LOGGER.info("PLIMMAX: {}", odPoint2DToString(db.getPLIMMAX()));
            LOGGER.info("PLIMMIN: {}", odPoint2DToString(db.getPLIMMIN()));
            LOGGER.info("PLINEGEN: {}", db.getPLINEGEN());
            LOGGER.info("PLINEWID: {}", db.getPLINEWID());
            LOGGER.info("PROXYGRAPHICS: {}", db.getPROXYGRAPHICS());
            LOGGER.info("PSLTSCALE: {}", db.getPSLTSCALE());
            LOGGER.info("PUCSORG: {}", odPoint3DToString(db.getPUCSORG()));
            LOGGER.info("PUCSXDIR: {}", odVector3DToString(db.getPUCSXDIR()));
            LOGGER.info("PUCSYDIR: {}", odVector3DToString(db.getPUCSYDIR()));
            LOGGER.info("QTEXTMODE: {}", db.getQTEXTMODE());
            LOGGER.info("REGENMODE: {}", db.getREGENMODE());
            LOGGER.info("SHADEDGE: {}", db.getSHADEDGE());
            LOGGER.info("SHADEDIF: {}", db.getSHADEDIF());
            LOGGER.info("SKETCHINC: {}", db.getSKETCHINC());
            LOGGER.info("SKPOLY: {}", db.getSKPOLY());
            LOGGER.info("SPLFRAME: {}", db.getSPLFRAME());
            LOGGER.info("SPLINESEGS: {}", db.getSPLINESEGS());
            LOGGER.info("SPLINETYPE: {}", db.getSPLINETYPE());
            LOGGER.info("SURFTAB1: {}", db.getSURFTAB1());
            LOGGER.info("SURFTAB2: {}", db.getSURFTAB2());
            LOGGER.info("SURFTYPE: {}", db.getSURFTYPE());
            LOGGER.info("SURFU: {}", db.getSURFU());
            LOGGER.info("SURFV: {}", db.getSURFV());
            LOGGER.info("TEXTQLTY: {}", db.getTEXTQLTY());
            LOGGER.info("TEXTSIZE: {}", db.getTEXTSIZE());
            LOGGER.info("THICKNESS: {}", db.getTHICKNESS());
            LOGGER.info("TILEMODE: {}", db.getTILEMODE());
            LOGGER.info("TRACEWID: {}", db.getTRACEWID());
            LOGGER.info("TREEDEPTH: {}", db.getTREEDEPTH());
            LOGGER.info("UCSORG: {}", odPoint3DToString(db.getUCSORG()));
            LOGGER.info("UCSXDIR: {}", odVector3DToString(db.getUCSXDIR()));
            LOGGER.info("UCSYDIR: {}", odVector3DToString(db.getUCSYDIR()));
            LOGGER.info("UNITMODE: {}", db.getUNITMODE());
            LOGGER.info("USERI1: {}", db.getUSERI1());
            LOGGER.info("USERI2: {}", db.getUSERI2());
            LOGGER.info("USERI3: {}", db.getUSERI3());
            LOGGER.info("USERI4: {}", db.getUSERI4());
            LOGGER.info("USERI5: {}", db.getUSERI5());
            LOGGER.info("USERR1: {}", db.getUSERR1());
            LOGGER.info("USERR2: {}", db.getUSERR2());
            LOGGER.info("USERR3: {}", db.getUSERR3());
            LOGGER.info("USERR4: {}", db.getUSERR4());
            LOGGER.info("USERR5: {}", db.getUSERR5());
            LOGGER.info("USRTIMER: {}", db.getUSRTIMER());
            LOGGER.info("VISRETAIN: {}", db.getVISRETAIN());
            LOGGER.info("WORLDVIEW: {}", db.getWORLDVIEW());
        }

        LOGGER.info("HEADER END ================================================");
    }

    /**
     * Builds a CSV summary with the same fields as the basic header dump plus INSBASE, as twelve
     * columns. When addHeader is true the result is a header line, a newline, then the values
     * line; otherwise it is the values line alone, with no trailing newline in either case.
     */
    public static String cadHeaderToCSV(OdDbDatabase db, boolean addHeader) {
        // join headers
        StringJoiner headerJoiner = null;
        // The header joiner exists only when addHeader is true; it stays null otherwise, and the
        // return statement reads it only under the same condition.
        if(addHeader) {
            headerJoiner = new StringJoiner(",");
            // Twelve column titles; their order must match the values joined below one for one, or
            // the columns shift.
            headerJoiner.add("Filename").add("File Version").add("Date Created").add("Date Updated").add("Max. Extents").add("Min. Extents")
                    .add("Ins. Units").add("Ins. Base").add("Limit Check").add("Max. Limits").add("Min. Limits")
                    .add("Measurement");
        }

        // join values
        StringJoiner valuesJoiner = new StringJoiner(",");
        // Values in the same order as the titles. The point strings separate coordinates with "/"
        // and always use "." as the decimal mark, so they add no extra commas to the row; the
        // limits check is written as "yes" or "no".
        valuesJoiner.add(db.getFilename()).add(db.originalFileVersion().toString())
                .add(odDateToString(db.getTDCREATE())).add(odDateToString(db.getTDUPDATE())).add(odPoint3DToString(db.getEXTMAX())).add(odPoint3DToString(db.getEXTMIN()))
                .add(db.getINSUNITS().name() + " (" + db.getINSUNITS().ordinal() + ")").add(odPoint3DToString(db.getINSBASE())).add((db.getLIMCHECK() ? "yes" : "no")).add(odPoint2DToString(db.getLIMMAX())).add(odPoint2DToString(db.getLIMMIN()))
                .add(db.getMEASUREMENT().toString());

        // For example, with addHeader false this returns a single comma-separated line of the
        // twelve values.
        return (addHeader ? new StringBuilder(headerJoiner.toString()).append("\n").append(valuesJoiner.toString()).toString() : valuesJoiner.toString());
    }

    /**
     * Opens the dimension style table from the database's id, then logs each style record's name,
     * a few style flags, and the same dimension variables that the full header dump logs from the
     * database.
     */
    public static void dumpDimStyles(OdDbDatabase db) {
        LOGGER.info("DIM TABLE START ===========================================");
        //Dimension styles table
        OdDbDimStyleTable pDimTable = OdDbDimStyleTable.cast(db.getDimStyleTableId().safeOpenObject());
        // isA().name() gives the runtime class name of the opened table.
        LOGGER.info("DimStyles of table: {}", pDimTable.isA().name());

        OdDbSymbolTableIterator pIter = pDimTable.newIterator();
        // The standard symbol-table iterator protocol: start positions the iterator on the first
        // record, done reports the end, and step advances.
        for (pIter.start(); !pIter.done(); pIter.step()) {
            LOGGER.info("dim table record --------------------------------------");

            // Open the dimension style
            OdDbDimStyleTableRecord pDimRec = OdDbDimStyleTableRecord.cast(pIter.getRecordId().safeOpenObject());
            LOGGER.info("Table: {}", pDimTable.isA().name());
            LOGGER.info("Record: {}", pDimRec.isA().name());
            LOGGER.info("Name: {}", pDimRec.getName());
            LOGGER.info("Arc Symbol: {}", pDimRec.getArcSymbolType());
            LOGGER.info("Extension Line Fixed Len: {}", pDimRec.getExtLineFixLen());
            LOGGER.info("Extension Line Fixed Len Enable: {}", pDimRec.getExtLineFixLenEnable());
            LOGGER.info("Jog Angle: {}", pDimRec.getJogAngle());
            LOGGER.info("Modified For Recompute: {}", pDimRec.isModifiedForRecompute());
            // Per-style values in the same order as the header's DIM block, so that the two
            // sections line up when compared.
            LOGGER.info("DIMADEC: {}", pDimRec.dimadec());
            LOGGER.info("DIMALT: {}", pDimRec.dimalt());
            LOGGER.info("DIMALTD: {}", pDimRec.dimaltd());
            LOGGER.info("DIMALTF: {}", pDimRec.dimaltf());
            LOGGER.info("DIMALTRND: {}", pDimRec.dimaltrnd());
            LOGGER.info("DIMALTTD: {}", pDimRec.dimalttd());
            LOGGER.info("DIMALTTZ: {}", pDimRec.dimalttz());
            LOGGER.info("DIMALTU: {}", pDimRec.dimaltu());
            LOGGER.info("DIMALTZ: {}", pDimRec.dimaltz());
            LOGGER.info("DIMAPOST: {}", pDimRec.dimapost());
            LOGGER.info("DIMASZ: {}", pDimRec.dimasz());
            LOGGER.info("DIMATFIT: {}", pDimRec.dimatfit());
            LOGGER.info("DIMAUNIT: {}", pDimRec.dimaunit());
            LOGGER.info("DIMAZIN: {}", pDimRec.dimazin());
            LOGGER.info("DIMCEN: {}", pDimRec.dimcen());
            LOGGER.info("DIMCLRD: {}", pDimRec.dimclrd());
            LOGGER.info("DIMCLRE: {}", pDimRec.dimclre());
            LOGGER.info("DIMCLRT: {}", pDimRec.dimclrt());
            LOGGER.info("DIMDEC: {}", pDimRec.dimdec());
            LOGGER.info("DIMDLE: {}", pDimRec.dimdle());
            LOGGER.info("DIMDLI: {}", pDimRec.dimdli());
            LOGGER.info("DIMDSEP: {}", pDimRec.dimdsep());
            LOGGER.info("DIMEXE: {}", pDimRec.dimexe());
            LOGGER.info("DIMEXO: {}", pDimRec.dimexo());
            LOGGER.info("DIMFRAC: {}", pDimRec.dimfrac());
            LOGGER.info("DIMGAP: {}", pDimRec.dimgap());
            LOGGER.info("DIMJUST: {}", pDimRec.dimjust());
            LOGGER.info("DIMLFAC: {}", pDimRec.dimlfac());
            LOGGER.info("DIMLIM: {}", pDimRec.dimlim());
            LOGGER.info("DIMLUNIT: {}", pDimRec.dimlunit());
            LOGGER.info("DIMLWD: {}", pDimRec.dimlwd());
            LOGGER.info("DIMLWE: {}", pDimRec.dimlwe());
            LOGGER.info("DIMPOST: {}", pDimRec.dimpost());
            LOGGER.info("DIMRND: {}", pDimRec.dimrnd());
            LOGGER.info("DIMSAH: {}", pDimRec.dimsah());
            LOGGER.info("DIMSCALE: {}", pDimRec.dimscale());
            LOGGER.info("DIMSD1: {}", pDimRec.dimsd1());
            LOGGER.info("DIMSD2: {}", pDimRec.dimsd2());
            LOGGER.info("DIMSE1: {}", pDimRec.dimse1());
            LOGGER.info("DIMSE2: {}", pDimRec.dimse2());
            LOGGER.info("DIMSOXD: {}", pDimRec.dimsoxd());
            LOGGER.info("DIMTAD: {}", pDimRec.dimtad());
            LOGGER.info("DIMTDEC: {}", pDimRec.dimtdec());
            LOGGER.info("DIMTFAC: {}", pDimRec.dimtfac());
            LOGGER.info("DIMTIH: {}", pDimRec.dimtih());
            LOGGER.info("DIMTIX: {}", pDimRec.dimtix());
            LOGGER.info("DIMTM: {}", pDimRec.dimtm());
            LOGGER.info("DIMTOFL: {}", pDimRec.dimtofl());
            LOGGER.info("DIMTOH: {}", pDimRec.dimtoh());
            LOGGER.info("DIMTOL: {}", pDimRec.dimtol());
            LOGGER.info("DIMTOLJ: {}", pDimRec.dimtolj());
            LOGGER.info("DIMTP: {}", pDimRec.dimtp());
            LOGGER.info("DIMTSZ: {}", pDimRec.dimtsz());
            LOGGER.info("DIMTVP: {}", pDimRec.dimtvp());
            LOGGER.info("DIMTXT: {}", pDimRec.dimtxt());
            LOGGER.info("DIMTZIN: {}", pDimRec.dimtzin());
            LOGGER.info("DIMUPT: {}", pDimRec.dimupt());
            LOGGER.info("DIMZIN: {}", pDimRec.dimzin());
        }

        LOGGER.info("DIM TABLE END =============================================");
    }

    // Dump viewport contents
    public static void dumpViewports(OdDbDatabase db) {
        LOGGER.info("VIEWPORT TABLE START ======================================");

        OdDbViewportTable pViewport = OdDbViewportTable.cast(db.getViewportTableId().safeOpenObject());
        LOGGER.info("Viewports of table: {}", pViewport.isA().name());

        OdDbSymbolTableIterator pIter = pViewport.newIterator();

        // The iterator must be started before done is first tested.
        pIter.start();
        while(!pIter.done()) {
            LOGGER.info("viewport table record ---------------------------------");

            // The record is opened fresh on each pass from the iterator's current id.
            OdDbViewportTableRecord viewportRec = OdDbViewportTableRecord.cast(pIter.getRecordId().safeOpenObject());
            LOGGER.info("Record: {}", viewportRec.isA().name());
            LOGGER.info("Name: {}", viewportRec.getName());
            LOGGER.info("Circle Sides: {}", viewportRec.circleSides());
            LOGGER.info("Fast Zooms Enabled: {}", viewportRec.fastZoomsEnabled());
            LOGGER.info("Grid Enabled: {}", viewportRec.gridEnabled());
            // Grid and snap increments, the snap base and the corners are 2D points, so they use
            // the x/y formatter.
            LOGGER.info("Grid Increments: {}", odPoint2DToString(viewportRec.gridIncrements()));
            LOGGER.info("Icon at Origin: {}", viewportRec.iconAtOrigin());
            LOGGER.info("Icon Enabled: {}", viewportRec.iconEnabled());
            LOGGER.info("Iso snap Enabled: {}", viewportRec.isometricSnapEnabled());
            // The snap pair is logged through its own toString, not through a formatter here.
            LOGGER.info("Iso Snap Pair: {}", viewportRec.snapPair());
            LOGGER.info("UCS Saved w/Vport: {}", viewportRec.isUcsSavedWithViewport());
            LOGGER.info("UCS follow: {}", viewportRec.ucsFollowMode());
            LOGGER.info("Lower-Left Corner: {}", odPoint2DToString(viewportRec.lowerLeftCorner()));
            LOGGER.info("Upper-Right Corner: {}", odPoint2DToString(viewportRec.upperRightCorner()));
            LOGGER.info("Snap Angle: {}", viewportRec.snapAngle());
            LOGGER.info("Snap Base: {}", odPoint2DToString(viewportRec.snapBase()));
            LOGGER.info("Snap Enabled: {}", viewportRec.snapEnabled());
            LOGGER.info("Snap Increments: {}", odPoint2DToString(viewportRec.snapIncrements()));

            // The step must stay the last statement of the loop; skipping it, for example by an
            // added continue, would leave done false and the loop would never end.
            pIter.step();
        }

        LOGGER.info("VIEWPORT TABLE END ========================================");
    }

    /**
     * Logs each named view's name, category, layer state, layout name and association flags,
     * walking the view table with the same start, done and step protocol.
     */
    public static void dumpViews(OdDbDatabase db) {
        LOGGER.info("VIEW TABLE START ==========================================");

        OdDbViewTable pView = OdDbViewTable.cast(db.getViewTableId().safeOpenObject());
        LOGGER.info("Views of table: {}", pView.isA().name());

        OdDbSymbolTableIterator pIter = pView.newIterator();

        pIter.start();
        while(!pIter.done()) {
            OdDbViewTableRecord viewTableRecord = OdDbViewTableRecord.cast(pIter.getRecordId().safeOpenObject());

            LOGGER.info("view table record ---------------------------------------");
            LOGGER.info("Name: {}", viewTableRecord.getName());
            LOGGER.info("Category Name: {}", viewTableRecord.getCategoryName());
            LOGGER.info("Layer State: {}", viewTableRecord.getLayerState());

            // The layout name stays an empty string when the view has no layout.
            String layoutName = "";
            // The layout id is opened only when it is not null.
            if (!viewTableRecord.getLayout().isNull()) {
                OdDbLayout layout = OdDbLayout.cast(viewTableRecord.getLayout().safeOpenObject());
                layoutName = layout.getLayoutName();
            }
            LOGGER.info("Layout Name: {}", layoutName);

            LOGGER.info("PaperSpace View: {}", viewTableRecord.isPaperspaceView());
            LOGGER.info("Associated UCS: {}", viewTableRecord.isUcsAssociatedToView());
            LOGGER.info("PaperSpace View: {}", viewTableRecord.isViewAssociatedToViewport());

            // Advance only after the whole record is logged; as in dumpViewports, leaving this out
            // would make the loop endless.
            pIter.step();
        }

        LOGGER.info("VIEW TABLE END ============================================");
    }

    // Find out layer extents to a log.
    public static void dumpLayersInfo(OdDbDatabase db) {
        LOGGER.info("LAYER INFO START ==========================================");
        OdDbLayerTable layerTable = OdDbLayerTable.cast(db.getLayerTableId().safeOpenObject());
        OdDbSymbolTableIterator iterator = layerTable.newIterator();
        OdGeExtents3d layerExtents = new OdGeExtents3d();
        for (iterator.start(); !iterator.done(); iterator.step()) {
            // The layer records are opened explicitly for reading, unlike the other dumps, which
            // call safeOpenObject without a mode.
            OdDbLayerTableRecord layerRecord = OdDbLayerTableRecord.cast(iterator.getRecordId().safeOpenObject(OpenMode.kForRead));
            layerRecord.getGeomExtents(layerExtents);
            // Only the centre of the extents is logged, as an x/y/z string; the corners themselves
            // are not.
            LOGGER.info("layer name: {}, layerExtents.center: {}", layerRecord.getName(), odPoint3DToString(layerExtents.center()));
        }
        LOGGER.info("LAYER INFO END ============================================");
    }

    /**
     * Logs each multiline style found in the database's multiline style dictionary: its class
     * name, name, description and a count line for each of its elements.
     */
    public static void dumpMLineStyles(OdDbDatabase db) {
        LOGGER.info("MLINE STYLES START ========================================");

        OdDbDictionary mLineStyleDict = OdDbDictionary.cast(db.getMLStyleDictionaryId().safeOpenObject());
        // Unlike the symbol-table iterators above, this dictionary iterator is used without a
        // start call and is advanced with next, so the for loop has an empty initialiser.
        OdDbDictionaryIterator it = mLineStyleDict.newIterator();

        for (; !it.done(); it.next()) {
            OdDbMlineStyle mlineStyle = OdDbMlineStyle.cast(it.objectId().safeOpenObject());
            // Entries whose cast yields null are skipped, so a dictionary entry that is not a
            // multiline style produces no output.
            if (mlineStyle == null) {
                continue;
            }

            LOGGER.info("OdDbMlineStyle is a: {}", mlineStyle.isA().name());
            LOGGER.info("Name = {}", mlineStyle.name());
            LOGGER.info("Description = {}", mlineStyle.description());

            // Get the elements, if they are available
            int counter = 1;
            int elementCount = mlineStyle.numElements();
            // A style with zero elements logs a single "no elements" line instead of any position
            // lines.
            if (elementCount == 0) {
                LOGGER.info("no elements");
            } else {
                for (int i = 0; i < elementCount; i++) {
                    LOGGER.info("Element [{}/{}]", counter++, elementCount);
                }
            }
        }

        LOGGER.info("MLINE STYLES END ==========================================");
    }

    //----------------------------------------------------------------
    //
    // String conversion methods
    //
    //----------------------------------------------------------------

    public static String odDateToString(OdDbDate date) {
        // Zero-pads each field into an ISO-like timestamp: four digits for the year, two each for
        // month, day, hour, minute and second, and three for milliseconds, so month 3 prints as
        // "03" and millisecond 7 as "007". No Locale argument is passed, so the default locale
        // applies.
        return String.format("%04d-%02d-%02dT%02d:%02d:%02d.%03d", date.year(), date.month(), date.day(), date.hour(), date.minute(), date.second(), date.millisecond());
    }

    public static String odPoint3DToString(OdGePoint3d point3D) {
        // %f prints six decimals, always with a point as the decimal separator. The point (1.5, 2, 0)
        // becomes "x/y/z: 1.500000/2.000000/0.000000".
        return String.format(Locale.ROOT, "x/y/z: %f/%f/%f", point3D.getX(), point3D.getY(), point3D.getZ());
    }

    /**
     * 2D form of the point formatter with the same fixed locale and six decimals; the point (0.25,
     * -1) becomes "x/y: 0.250000/-1.000000".
     */
    public static String odPoint2DToString(OdGePoint2d point2D) {
        return String.format(Locale.ROOT, "x/y: %f/%f", point2D.getX(), point2D.getY());
    }

    /**
     * Same layout as the 3D point string, but with no Locale argument, so the default locale
     * decides the decimal separator; a comma-decimal locale would print 0.5 as "0,500000". It is
     * used only in the header log, not in the CSV.
     */
    public static String odVector3DToString(OdGeVector3d vector3D) {
        return String.format("x/y/z: %f/%f/%f", vector3D.getX(), vector3D.getY(), vector3D.getZ());
    }

}
