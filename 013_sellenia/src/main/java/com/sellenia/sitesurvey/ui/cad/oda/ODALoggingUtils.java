/*
 * Writes a readable dump of an open drawing database to a log4j logger. It covers header
 * variables, dimension styles, viewports, named views, layer extents and multiline styles, and it
 * can also render the core header fields as one CSV row. dumpAll runs the extended header dump and
 * then each table dump in a fixed order, while dumpBasicInfo logs only the short header. Each
 * table dump opens its table from the database, walks it with an iterator and logs every record.
 * Shared formatting helpers turn dates, points, vectors and result buffers into strings for both
 * the logs and the CSV. getCommandStack is separate from the dumps: it returns the global command
 * registry and loads the SVG export module once, caching it in a static field.
 */
package com.sellenia.sitesurvey.ui.cad.oda;

import com.opendesign.core.Globals;
import com.opendesign.core.OdEdCommandStack;
import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint2d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.core.OdGsModule;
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
import com.opendesign.td.OdDxfCode;
import com.opendesign.td.OdResBuf;
import com.opendesign.td.OpenMode;

import java.util.Locale;
import java.util.StringJoiner;

import org.apache.log4j.Logger;

/**
 * Every member is static, and the class keeps no per-instance state. The two static fields below
 * are shared by all callers of getCommandStack.
 */
public class ODALoggingUtils {

    /**
     * One logger for the whole class, so every dump goes to the same log4j category and can be
     * turned on or off as a unit.
     */
    private static final Logger LOGGER = Logger.getLogger(ODALoggingUtils.class);
    /**
     * Overwritten with the registry returned by Globals.odedRegCmds() on every getCommandStack
     * call, so it holds whatever the latest call fetched.
     */
    private static OdEdCommandStack commandStack;
    /**
     * Stays null until the module loads successfully for the first time. After that, later
     * getCommandStack calls skip the load.
     */
    private static OdGsModule module;

    /**
     * Returns the global command registry and, as a side effect, makes sure the SVG export module
     * is loaded. The registry is fetched before the module check, so it is assigned even when the
     * load then fails and the method throws ODAServicesException instead of returning it.
     */
    public static OdEdCommandStack getCommandStack() throws ODAServicesException {
        // NOTE: Returns special collection containing all commands
        commandStack = Globals.odedRegCmds();

        // load module "TD_SvgExport" for svg functionality
        if (module == null) {
            // The dynamic linker loads the module by name. Its result is cast to OdGsModule so it
            // can be kept in the typed static field.
            module = (OdGsModule) Globals.odrxDynamicLinker().loadModule("TD_SvgExport");
            // On failure, module is left null. The next call will try the load again rather than
            // remembering the failure.
            if (module == null) {
                throw new ODAServicesException("can't load module: " +
                        "TD_SvgExport");
            }
        }
            
        // This point is reached only when the module is loaded, either by this call or by an
        // earlier one.
        return commandStack;
    }
    
    /**
     * The header is dumped first, with extended variables, and then each symbol table and
     * dictionary in turn. Every step opens its own table from db, so the steps do not depend on
     * one another's results.
     */
    public static void dumpAll(OdDbDatabase db) {
        dumpHeader(db, true);
        dumpDimStyles(db);
        dumpViewports(db);
        dumpViews(db);
        dumpLayersInfo(db);
        dumpMLineStyles(db);
    }

    /**
     * Logs only the core header fields: file name, version, dates, extents, insertion units,
     * limits and measurement. These are the fields the CSV export writes too.
     */
    public static void dumpBasicInfo(OdDbDatabase db) {
        dumpHeader(db, false);
    }

    /**
     * Tests the entity against each supported class in turn using isKindOf, which also matches
     * subclasses. The first matching branch wins, so reordering the branches can change which
     * label an entity gets. Lines are logged at DEBUG level and every other branch at INFO, so
     * lines show up only when the logger is set to debug.
     */
    public static void dumpDBObjectInfo(OdDbObject entity) {
        // DbLine
        if (entity.isKindOf(OdDbLine.desc())) {
            // The cast is reached only after isKindOf has confirmed the type, so the result here
            // is an OdDbLine. The same check-then-cast pattern is used in each branch below.
            OdDbLine line = OdDbLine.cast(entity);
            LOGGER.debug("OdDbLine (" + 
            "color: " + line.color().colorName() + 
            ", colorIndex: " + line.colorIndex() + 
            ", type: " + line.linetype() + 
            ", type scale: " + line.linetypeScale() + 
            ", material: " + line.material() + 
            ", plotStylename: " + line.plotStyleName() + 
            ", thickness: " + line.thickness() + 
            ", layer: " + line.layer() + 
            ")");

        // DbPolyLine
        } else if (entity.isKindOf(OdDbPolyline.desc())) {
            // Lightweight polylines get the same set of display properties as lines, differing
            // only in the label and the log level.
            OdDbPolyline polyline = OdDbPolyline.cast(entity);
            LOGGER.info("OdDbPolyLine (" + 
            "color: " + polyline.color().colorName() + 
            ", colorIndex: " + polyline.colorIndex() + 
            ", type: " + polyline.linetype() + 
            ", type scale: " + polyline.linetypeScale() + 
            ", material: " + polyline.material() + 
            ", plotStylename: " + polyline.plotStyleName() + 
            ", thickness: " + polyline.thickness() + 
            ", layer: " + polyline.layer() + 
            ")");

        // Db2dPolyLine
        } else if (entity.isKindOf(OdDb2dPolyline.desc())) {
            // Old-style 2D polylines are told apart from lightweight polylines by their own class
            // descriptor.
            OdDb2dPolyline polyline = OdDb2dPolyline.cast(entity);
            LOGGER.info("OdDb2dPolyline (" + 
            "color: " + polyline.color().colorName() + 
            ", colorIndex: " + polyline.colorIndex() + 
            ", type: " + polyline.linetype() + 
            ", type scale: " + polyline.linetypeScale() + 
            ", material: " + polyline.material() + 
            ", plotStylename: " + polyline.plotStyleName() + 
            ", thickness: " + polyline.thickness() + 
            ", layer: " + polyline.layer() + 
            ")");
            
        // DbArc
        } else if (entity.isKindOf(OdDbArc.desc())) {
            // For arcs, only shared entity properties are logged, not any arc geometry.
            OdDbArc arc = OdDbArc.cast(entity);
            LOGGER.info("OdDbArc (" + 
            "color: " + arc.color().colorName() + 
            ", colorIndex: " + arc.colorIndex() + 
            ", type: " + arc.linetype() + 
            ", type scale: " + arc.linetypeScale() + 
            ", material: " + arc.material() + 
            ", plotStylename: " + arc.plotStyleName() + 
            ", thickness: " + arc.thickness() + 
            ", layer: " + arc.layer() + 
            ")");

        // DbText
        } else if (entity.isKindOf(OdDbText.desc())) {
            // Text entities also log their text string, placed first so the content can be read
            // before the display properties.
            OdDbText text = OdDbText.cast(entity);
            LOGGER.info("OdDbText (" + 
            "text: " + text.textString() + 
            ", color: " + text.color().colorName() + 
            ", colorIndex: " + text.colorIndex() + 
            ", type: " + text.linetype() + 
            ", type scale: " + text.linetypeScale() + 
            ", material: " + text.material() + 
            ", plotStylename: " + text.plotStyleName() + 
            ", thickness: " + text.thickness() + 
            ", layer: " + text.layer() + 
            ")");

        // other DbObjects
        } else {
            // Any entity that matches none of the branches above falls back to its toString()
            // form.
            LOGGER.info("non-line object: " + entity.toString());
        }
    }
    
    /**
     * The always-logged core fields are interleaved with blocks guarded by dumpExtended, which
     * keeps the output in one alphabetical sequence of variable names whichever mode is chosen.
     * With dumpExtended false, only the fields also used by cadHeaderToCSV are logged, between the
     * start and end markers.
     */
    public static void dumpHeader(OdDbDatabase db, boolean dumpExtended) {
        LOGGER.info("HEADER START ==============================================");
        LOGGER.info("Filename: " + db.getFilename());
        LOGGER.info("File DWG Version: " + db.originalFileVersion());
        // The creation and update timestamps go through odDateToString, so they share the fixed,
        // zero-padded layout used in the CSV.
        LOGGER.info("TDCREATE: " + odDateToString(db.getTDCREATE()));
        LOGGER.info("TDUPDATE: " + odDateToString(db.getTDUPDATE()));
        
        // This first extended block covers the angle, attribute, colour, chamfer, multiline and
        // dimension variables that come before EXTMAX in the alphabetical order.
        if (dumpExtended) {
            LOGGER.info("ANGBASE: " + db.getANGBASE());
            LOGGER.info("ANGDIR: " + db.getANGDIR());
            LOGGER.info("ATTMODE: " + db.getATTMODE());
            LOGGER.info("AUNITS: " + db.getAUNITS());
            LOGGER.info("AUPREC: " + db.getAUPREC());
            LOGGER.info("CECOLOR: " + db.getCECOLOR());
            LOGGER.info("CELTSCALE: " + db.getCELTSCALE());
            LOGGER.info("CHAMFERA: " + db.getCHAMFERA());
            LOGGER.info("CHAMFERB: " + db.getCHAMFERB());
            LOGGER.info("CHAMFERC: " + db.getCHAMFERC());
            LOGGER.info("CHAMFERD: " + db.getCHAMFERD());
            LOGGER.info("CMLJUST: " + db.getCMLJUST());
            LOGGER.info("CMLSCALE: " + db.getCMLSCALE());
            LOGGER.info("DIMADEC: " + db.dimadec());
            LOGGER.info("DIMALT: " + db.dimalt());
            LOGGER.info("DIMALTD: " + db.dimaltd());
            LOGGER.info("DIMALTF: " + db.dimaltf());
            LOGGER.info("DIMALTRND: " + db.dimaltrnd());
            LOGGER.info("DIMALTTD: " + db.dimalttd());
            LOGGER.info("DIMALTTZ: " + db.dimalttz());
            LOGGER.info("DIMALTU: " + db.dimaltu());
            LOGGER.info("DIMALTZ: " + db.dimaltz());
            LOGGER.info("DIMAPOST: " + db.dimapost());
            LOGGER.info("DIMASZ: " + db.dimasz());
            LOGGER.info("DIMATFIT: " + db.dimatfit());
            LOGGER.info("DIMAUNIT: " + db.dimaunit());
            LOGGER.info("DIMAZIN: " + db.dimazin());
            LOGGER.info("DIMCEN: " + db.dimcen());
            LOGGER.info("DIMCLRD: " + db.dimclrd());
            LOGGER.info("DIMCLRE: " + db.dimclre());
            LOGGER.info("DIMCLRT: " + db.dimclrt());
            LOGGER.info("DIMDEC: " + db.dimdec());
            LOGGER.info("DIMDLE: " + db.dimdle());
            LOGGER.info("DIMDLI: " + db.dimdli());
            LOGGER.info("DIMDSEP: " + db.dimdsep());
            LOGGER.info("DIMEXE: " + db.dimexe());
            LOGGER.info("DIMEXO: " + db.dimexo());
            LOGGER.info("DIMFRAC: " + db.dimfrac());
            LOGGER.info("DIMGAP: " + db.dimgap());
            LOGGER.info("DIMJUST: " + db.dimjust());
            LOGGER.info("DIMLFAC: " + db.dimlfac());
            LOGGER.info("DIMLIM: " + db.dimlim());
            LOGGER.info("DIMLUNIT: " + db.dimlunit());
            LOGGER.info("DIMLWD: " + db.dimlwd());
            LOGGER.info("DIMLWE: " + db.dimlwe());
            LOGGER.info("DIMPOST: " + db.dimpost());
            LOGGER.info("DIMRND: " + db.dimrnd());
            LOGGER.info("DIMSAH: " + db.dimsah());
            LOGGER.info("DIMSCALE: " + db.dimscale());
            LOGGER.info("DIMSD1: " + db.dimsd1());
            LOGGER.info("DIMSD2: " + db.dimsd2());
            LOGGER.info("DIMSE1: " + db.dimse1());
            LOGGER.info("DIMSE2: " + db.dimse2());
            LOGGER.info("DIMSOXD: " + db.dimsoxd());
            LOGGER.info("DIMTAD: " + db.dimtad());
            LOGGER.info("DIMTDEC: " + db.dimtdec());
            LOGGER.info("DIMTFAC: " + db.dimtfac());
            LOGGER.info("DIMTIH: " + db.dimtih());
            LOGGER.info("DIMTIX: " + db.dimtix());
            LOGGER.info("DIMTM: " + db.dimtm());
            LOGGER.info("DIMTOFL: " + db.dimtofl());
            LOGGER.info("DIMTOH: " + db.dimtoh());
            LOGGER.info("DIMTOL: " + db.dimtol());
            LOGGER.info("DIMTOLJ: " + db.dimtolj());
            LOGGER.info("DIMTP: " + db.dimtp());
            LOGGER.info("DIMTSZ: " + db.dimtsz());
            LOGGER.info("DIMTVP: " + db.dimtvp());
            LOGGER.info("DIMTXT: " + db.dimtxt());
            LOGGER.info("DIMTZIN: " + db.dimtzin());
            LOGGER.info("DIMUPT: " + db.dimupt());
            LOGGER.info("DIMZIN: " + db.dimzin());
            LOGGER.info("DISPSILH: " + db.getDISPSILH());
            LOGGER.info("DRAWORDERCTL: " + db.getDRAWORDERCTL());
            LOGGER.info("ELEVATION: " + db.getELEVATION());
        }
        // Drawing extents are part of the core set and are logged in either mode as six-decimal
        // x/y/z triples.
        LOGGER.info("EXTMAX: " + odPoint3DToString(db.getEXTMAX()));
        LOGGER.info("EXTMIN: " + odPoint3DToString(db.getEXTMIN()));
        if (dumpExtended) {
            LOGGER.info("FACETRES: " + db.getFACETRES());
            LOGGER.info("FILLETRAD: " + db.getFILLETRAD());
            LOGGER.info("FILLMODE: " + db.getFILLMODE());
            LOGGER.info("INSBASE: " + odPoint3DToString(db.getINSBASE()));
        }
        // The insertion units enum is shown with both its constant name and its ordinal in
        // parentheses, so the raw numeric value can still be matched up if the name is unclear.
        LOGGER.info("INSUNITS: " + db.getINSUNITS().name() + " (" + db.getINSUNITS().ordinal() + ")");
        if (dumpExtended) {
            LOGGER.info("ISOLINES: " + db.getISOLINES());
        }
        // The limits check flag and both limit corners are core fields. The corners are 2D, so
        // they use the two-component point format.
        LOGGER.info("LIMCHECK: " + db.getLIMCHECK());
        LOGGER.info("LIMMAX: " + odPoint2DToString(db.getLIMMAX()));
        LOGGER.info("LIMMIN: " + odPoint2DToString(db.getLIMMIN()));
        if (dumpExtended) {
            LOGGER.info("LTSCALE: " + db.getLTSCALE());
            LOGGER.info("LUNITS: " + db.getLUNITS());
            LOGGER.info("LUPREC: " + db.getLUPREC());
            LOGGER.info("MAXACTVP: " + db.getMAXACTVP());
        }
        // The measurement system is logged through the value's own toString, both here and in the
        // CSV.
        LOGGER.info("MEASUREMENT: " + db.getMEASUREMENT());
        if (dumpExtended) {
            LOGGER.info("MIRRTEXT: " + db.getMIRRTEXT());
            LOGGER.info("ORTHOMODE: " + db.getORTHOMODE());
            LOGGER.info("PDMODE: " + db.getPDMODE());
            LOGGER.info("PDSIZE: " + db.getPDSIZE());
            LOGGER.info("PELEVATION: " + db.getPELEVATION());
            LOGGER.info("PELLIPSE: " + db.getPELLIPSE());
            LOGGER.info("PEXTMAX: " + odPoint3DToString(db.getPEXTMAX()));
            LOGGER.info("PEXTMIN: " + odPoint3DToString(db.getPEXTMIN()));
            LOGGER.info("PINSBASE: " + odPoint3DToString(db.getPINSBASE()));
            LOGGER.info("PLIMCHECK: " + db.getPLIMCHECK());
            LOGGER.info("PLIMMAX: " + odPoint2DToString(db.getPLIMMAX()));
            LOGGER.info("PLIMMIN: " + odPoint2DToString(db.getPLIMMIN()));
            LOGGER.info("PLINEGEN: " + db.getPLINEGEN());
            LOGGER.info("PLINEWID: " + db.getPLINEWID());
            LOGGER.info("PROXYGRAPHICS: " + db.getPROXYGRAPHICS());
            LOGGER.info("PSLTSCALE: " + db.getPSLTSCALE());
            LOGGER.info("PUCSORG: " + odPoint3DToString(db.getPUCSORG()));
            LOGGER.info("PUCSXDIR: " + odVector3DToString(db.getPUCSXDIR()));
            LOGGER.info("PUCSYDIR: " + odVector3DToString(db.getPUCSYDIR()));
            LOGGER.info("QTEXTMODE: " + db.getQTEXTMODE());
            LOGGER.info("REGENMODE: " + db.getREGENMODE());
            LOGGER.info("SHADEDGE: " + db.getSHADEDGE());
            LOGGER.info("SHADEDIF: " + db.getSHADEDIF());
            LOGGER.info("SKETCHINC: " + db.getSKETCHINC());
            LOGGER.info("SKPOLY: " + db.getSKPOLY());
            LOGGER.info("SPLFRAME: " + db.getSPLFRAME());
            LOGGER.info("SPLINESEGS: " + db.getSPLINESEGS());
            LOGGER.info("SPLINETYPE: " + db.getSPLINETYPE());
            LOGGER.info("SURFTAB1: " + db.getSURFTAB1());
            LOGGER.info("SURFTAB2: " + db.getSURFTAB2());
            LOGGER.info("SURFTYPE: " + db.getSURFTYPE());
            LOGGER.info("SURFU: " + db.getSURFU());
            LOGGER.info("SURFV: " + db.getSURFV());
            LOGGER.info("TEXTQLTY: " + db.getTEXTQLTY());
            LOGGER.info("TEXTSIZE: " + db.getTEXTSIZE());
            LOGGER.info("THICKNESS: " + db.getTHICKNESS());
            LOGGER.info("TILEMODE: " + db.getTILEMODE());
            LOGGER.info("TRACEWID: " + db.getTRACEWID());
            LOGGER.info("TREEDEPTH: " + db.getTREEDEPTH());
            LOGGER.info("UCSORG: " + odPoint3DToString(db.getUCSORG()));
            LOGGER.info("UCSXDIR: " + odVector3DToString(db.getUCSXDIR()));
            LOGGER.info("UCSYDIR: " + odVector3DToString(db.getUCSYDIR()));
            LOGGER.info("UNITMODE: " + db.getUNITMODE());
            LOGGER.info("USERI1: " + db.getUSERI1());
            LOGGER.info("USERI2: " + db.getUSERI2());
            LOGGER.info("USERI3: " + db.getUSERI3());
            LOGGER.info("USERI4: " + db.getUSERI4());
            LOGGER.info("USERI5: " + db.getUSERI5());
            LOGGER.info("USERR1: " + db.getUSERR1());
            LOGGER.info("USERR2: " + db.getUSERR2());
            LOGGER.info("USERR3: " + db.getUSERR3());
            LOGGER.info("USERR4: " + db.getUSERR4());
            LOGGER.info("USERR5: " + db.getUSERR5());
            LOGGER.info("USRTIMER: " + db.getUSRTIMER());
            LOGGER.info("VISRETAIN: " + db.getVISRETAIN());
            LOGGER.info("WORLDVIEW: " + db.getWORLDVIEW());
        }
        // The end marker is written in both modes, so every dump can be found in the log by its
        // start and end lines.
        LOGGER.info("HEADER END ================================================");
    }

    /**
     * Creates a CSV formatted String of basic CAD header information
     * 
     * @param db: header information source
     * @param addHeader: add header row if true
     * 
     * @return CSV string (header and data if addHeader is true, data only if false)
     */
    public static String cadHeaderToCSV(OdDbDatabase db, boolean addHeader) {

        // Stays null when no header row is wanted. It is dereferenced only in the addHeader branch
        // of the final return, so the null is never read.
        StringJoiner header = null;
        if (addHeader) {
            header = new StringJoiner(",");
            // The twelve column titles must stay in the same order as the data values added below.
            // Adding, removing or reordering one side without the other shifts every later column.
            header.add("Filename").add("File Version").add("Date Created").add("Date Updated").add("Max. Extents").add("Min. Extents").add("Ins. Units").add("Ins. Base").add("Limit Check").add("Max. Limits").add("Min. Limits").add("Measurement");
        }

        // Values are joined exactly as given, with no quoting or escaping. Point strings use a
        // period as the decimal separator (Locale.ROOT) and "/" between components, so they add no
        // commas of their own.
        StringJoiner data = new StringJoiner(",");
        // The column order is: file name, version, created, updated, EXTMAX, EXTMIN, insertion
        // units, insertion base, limit check, LIMMAX, LIMMIN, measurement. The limit check is
        // written as "yes" or "no" rather than true or false. The insertion units become a value
        // such as the enum name followed by " (ordinal)".
        data.add(db.getFilename()).add(db.originalFileVersion().toString()).add(odDateToString(db.getTDCREATE())).add(odDateToString(db.getTDUPDATE()))
                .add(odPoint3DToString(db.getEXTMAX())).add(odPoint3DToString(db.getEXTMIN())).add(db.getINSUNITS().name() + " (" + db.getINSUNITS().ordinal() + ")").add(odPoint3DToString(db.getINSBASE()))
                .add(db.getLIMCHECK() ? "yes" : "no").add(odPoint2DToString(db.getLIMMAX())).add(odPoint2DToString(db.getLIMMIN())).add(db.getMEASUREMENT().toString());

        // The header and data lines are separated by a single "\n", and no trailing newline is
        // added. A caller joining several rows must therefore add its own line breaks.
        return addHeader ? header.toString() + "\n" + data.toString() : data.toString();
    }

    /**
     * Opens the dimension style table, then uses the symbol table iterator protocol of start(),
     * done() and step() to log each record's name, its extra style properties and the full set of
     * dimension variables it stores.
     */
    public static void dumpDimStyles(OdDbDatabase db) {
        LOGGER.info("DIM TABLE START ===========================================");
        
        // The table is reached through its object id from the database and opened with
        // safeOpenObject. The generic object is then cast to the concrete table type so it can
        // create the iterator.
        OdDbObject objDimStyleTable = db.getDimStyleTableId().safeOpenObject();
        OdDbDimStyleTable dbTable = OdDbDimStyleTable.cast(objDimStyleTable);

        LOGGER.info("DimStyles of table: " + dbTable.isA().name());
        OdDbSymbolTableIterator iter = dbTable.newIterator();
        
        // start() places the iterator on the first record. For an empty table, done() is true at
        // once, and only the start and end markers are logged.
        iter.start();
        while (!iter.done()) {
            LOGGER.info("dim table record --------------------------------------");        
            // Each record is opened from the id the iterator currently points at. The record is
            // then cast to the dimension style record type to reach its dim* getters.
            OdDbObject objRecord = iter.getRecordId().safeOpenObject();
            OdDbDimStyleTableRecord dbRecord = OdDbDimStyleTableRecord.cast(objRecord);

            // The table class name is logged again for each record, so that every record block can
            // be read on its own.
            LOGGER.info("Table: " + dbTable.isA().name());
            LOGGER.info("Record: " + dbRecord.isA().name());

            LOGGER.info("Name: " + dbRecord.getName());

            LOGGER.info("Arc Symbol: " + dbRecord.getArcSymbolType());
            LOGGER.info("Extension Line Fixed Len: " + dbRecord.getExtLineFixLen());
            LOGGER.info("Extension Line Fixed Len Enable: " + dbRecord.getExtLineFixLenEnable());
            LOGGER.info("Jog Angle: " + dbRecord.getJogAngle());
            LOGGER.info("Modified For Recompute: " + dbRecord.isModifiedForRecompute());

            LOGGER.info("DIMADEC: " + dbRecord.dimadec());
            LOGGER.info("DIMALT: " + dbRecord.dimalt());
            LOGGER.info("DIMALTD: " + dbRecord.dimaltd());
            LOGGER.info("DIMALTF: " + dbRecord.dimaltf());
            LOGGER.info("DIMALTRND: " + dbRecord.dimaltrnd());
            LOGGER.info("DIMALTTD: " + dbRecord.dimalttd());
            LOGGER.info("DIMALTTZ: " + dbRecord.dimalttz());
            LOGGER.info("DIMALTU: " + dbRecord.dimaltu());
            LOGGER.info("DIMALTZ: " + dbRecord.dimaltz());
            LOGGER.info("DIMAPOST: " + dbRecord.dimapost());
            LOGGER.info("DIMASZ: " + dbRecord.dimasz());
            LOGGER.info("DIMATFIT: " + dbRecord.dimatfit());
            LOGGER.info("DIMAUNIT: " + dbRecord.dimaunit());
            LOGGER.info("DIMAZIN: " + dbRecord.dimazin());
            LOGGER.info("DIMCEN: " + dbRecord.dimcen());
            LOGGER.info("DIMCLRD: " + dbRecord.dimclrd());
            LOGGER.info("DIMCLRE: " + dbRecord.dimclre());
            LOGGER.info("DIMCLRT: " + dbRecord.dimclrt());
            LOGGER.info("DIMDEC: " + dbRecord.dimdec());
            LOGGER.info("DIMDLE: " + dbRecord.dimdle());
            LOGGER.info("DIMDLI: " + dbRecord.dimdli());
            LOGGER.info("DIMDSEP: " + dbRecord.dimdsep());
            LOGGER.info("DIMEXE: " + dbRecord.dimexe());
            LOGGER.info("DIMEXO: " + dbRecord.dimexo());
            LOGGER.info("DIMFRAC: " + dbRecord.dimfrac());
            LOGGER.info("DIMGAP: " + dbRecord.dimgap());
            LOGGER.info("DIMJUST: " + dbRecord.dimjust());
            LOGGER.info("DIMLFAC: " + dbRecord.dimlfac());
            LOGGER.info("DIMLIM: " + dbRecord.dimlim());
            LOGGER.info("DIMLUNIT: " + dbRecord.dimlunit());
            LOGGER.info("DIMLWD: " + dbRecord.dimlwd());
            LOGGER.info("DIMLWE: " + dbRecord.dimlwe());
            LOGGER.info("DIMPOST: " + dbRecord.dimpost());
            LOGGER.info("DIMRND: " + dbRecord.dimrnd());
            LOGGER.info("DIMSAH: " + dbRecord.dimsah());
            LOGGER.info("DIMSCALE: " + dbRecord.dimscale());
            LOGGER.info("DIMSD1: " + dbRecord.dimsd1());
            LOGGER.info("DIMSD2: " + dbRecord.dimsd2());
            LOGGER.info("DIMSE1: " + dbRecord.dimse1());
            LOGGER.info("DIMSE2: " + dbRecord.dimse2());
            LOGGER.info("DIMSOXD: " + dbRecord.dimsoxd());
            LOGGER.info("DIMTAD: " + dbRecord.dimtad());
            LOGGER.info("DIMTDEC: " + dbRecord.dimtdec());
            LOGGER.info("DIMTFAC: " + dbRecord.dimtfac());
            LOGGER.info("DIMTIH: " + dbRecord.dimtih());
            LOGGER.info("DIMTIX: " + dbRecord.dimtix());
            LOGGER.info("DIMTM: " + dbRecord.dimtm());
            LOGGER.info("DIMTOFL: " + dbRecord.dimtofl());
            LOGGER.info("DIMTOH: " + dbRecord.dimtoh());
            LOGGER.info("DIMTOL: " + dbRecord.dimtol());
            LOGGER.info("DIMTOLJ: " + dbRecord.dimtolj());
            LOGGER.info("DIMTP: " + dbRecord.dimtp());
            LOGGER.info("DIMTSZ: " + dbRecord.dimtsz());
            LOGGER.info("DIMTVP: " + dbRecord.dimtvp());
            LOGGER.info("DIMTXT: " + dbRecord.dimtxt());
            LOGGER.info("DIMTZIN: " + dbRecord.dimtzin());
            LOGGER.info("DIMUPT: " + dbRecord.dimupt());
            LOGGER.info("DIMZIN: " + dbRecord.dimzin());
            // step() moves to the next record. Without it, done() would never become true and the
            // loop would log the same record forever.
            iter.step();
        }
        LOGGER.info("DIM TABLE END =============================================");
    }
    
    /**
     * Walks the viewport table in the same start/done/step pattern and logs each record's display,
     * grid, snap and UCS settings. Grid and snap spacings and the corner positions are 2D values
     * and use the two-component point format.
     */
    public static void dumpViewports(OdDbDatabase db) {
        LOGGER.info("VIEWPORT TABLE START ======================================");
        OdDbObject objViewportTable = db.getViewportTableId().safeOpenObject();
        OdDbViewportTable dbTable = OdDbViewportTable.cast(objViewportTable);

        LOGGER.info("Viewports of table: " + dbTable.isA().name());
        OdDbSymbolTableIterator iter = dbTable.newIterator();

        // For an empty viewport table, nothing is logged between the markers.
        iter.start();
        while (!iter.done()) {
            LOGGER.info("viewport table record ---------------------------------");
            OdDbObject objRecord = iter.getRecordId().safeOpenObject();
            OdDbViewportTableRecord dbRecord = OdDbViewportTableRecord.cast(objRecord);
            
            LOGGER.info("Record: " + dbRecord.isA().name());

            LOGGER.info("Name: " + dbRecord.getName());

            LOGGER.info("Circle Sides: " + dbRecord.circleSides());
            LOGGER.info("Fast Zooms Enabled: " + dbRecord.fastZoomsEnabled());
            LOGGER.info("Grid Enabled: " + dbRecord.gridEnabled());
            // Grid increments are returned as a 2D point holding the x and y spacing, which is why
            // they share the point formatter.
            LOGGER.info("Grid Increments: " + odPoint2DToString(dbRecord.gridIncrements()));
            LOGGER.info("Icon at Origin: " + dbRecord.iconAtOrigin());
            LOGGER.info("Icon Enabled: " + dbRecord.iconEnabled());
            LOGGER.info("Iso snap Enabled: " + dbRecord.isometricSnapEnabled());
            LOGGER.info("Iso Snap Pair: " + dbRecord.snapPair());
            LOGGER.info("UCS Saved w/Vport: " + dbRecord.isUcsSavedWithViewport());
            LOGGER.info("UCS follow: " + dbRecord.ucsFollowMode());
            // The lower-left and upper-right corners are logged as 2D points in the same
            // six-decimal format.
            LOGGER.info("Lower-Left Corner: " + odPoint2DToString(dbRecord.lowerLeftCorner()));
            LOGGER.info("Upper-Right Corner: " + odPoint2DToString(dbRecord.upperRightCorner()));
            LOGGER.info("Snap Angle: " + dbRecord.snapAngle());
            LOGGER.info("Snap Base: " + odPoint2DToString(dbRecord.snapBase()));
            LOGGER.info("Snap Enabled: " + dbRecord.snapEnabled());
            LOGGER.info("Snap Increments: " + odPoint2DToString(dbRecord.snapIncrements()));

            // The iterator is advanced at the end of the body, after all of the record's fields
            // have been read.
            iter.step();
        }
        LOGGER.info("VIEWPORT TABLE END ========================================");
    }
    
    /**
     * Walks the named view table and logs each view's name, category, layer state, owning layout
     * name and how the view is associated.
     */
    public static void dumpViews(OdDbDatabase db) {
        LOGGER.info("VIEW TABLE START ==========================================");
        OdDbObject objTable = db.getViewTableId().safeOpenObject();
        OdDbViewTable dbTable = OdDbViewTable.cast(objTable);

        LOGGER.info("Views of table: " + dbTable.isA().name());
        OdDbSymbolTableIterator iter = dbTable.newIterator();

        iter.start();
        while (!iter.done()) {
            OdDbObject objView = iter.getRecordId().safeOpenObject();
            OdDbViewTableRecord dbView = OdDbViewTableRecord.cast(objView);
            
            LOGGER.info("view table record ---------------------------------------");
            LOGGER.info("Name: " + dbView.getName());
            LOGGER.info("Category Name: " + dbView.getCategoryName());
            LOGGER.info("Layer State: " + dbView.getLayerState());
            
            // Defaults to an empty string, so a view with no layout still logs a "Layout Name:"
            // line, with nothing after it.
            String layoutName = "";
            // The layout id is opened only when it is not null. Views without a layout skip the
            // open and keep the empty name.
            if (!dbView.getLayout().isNull()){
                OdDbObject objLayout = dbView.getLayout().safeOpenObject();
                // The opened object is cast to OdDbLayout to read its layout name, which is then
                // shown in place of the raw id.
                OdDbLayout dbLayout = OdDbLayout.cast(objLayout);   
                layoutName = dbLayout.getLayoutName();
            }
            LOGGER.info("Layout Name: " + layoutName);

            LOGGER.info("PaperSpace View: " + dbView.isPaperspaceView());
            LOGGER.info("Associated UCS: " + dbView.isUcsAssociatedToView());
            LOGGER.info("PaperSpace View: " + dbView.isViewAssociatedToViewport());
            iter.step();
        }
        LOGGER.info("VIEW TABLE END ============================================");
    }
    
    /**
     * Logs, for each layer, the centre of its geometric extents. A single OdGeExtents3d instance
     * is filled in by getGeomExtents for every layer in turn, so only its center() is read before
     * the loop moves on.
     */
    public static void dumpLayersInfo(OdDbDatabase db) {
        LOGGER.info("LAYER INFO START ==========================================");
        OdDbObject objLayerTable = db.getLayerTableId().safeOpenObject();
        OdDbLayerTable dbLayerTable = OdDbLayerTable.cast(objLayerTable);
        OdDbSymbolTableIterator iter = dbLayerTable.newIterator();

        // Created once outside the loop and reused for every layer, rather than allocating a new
        // extents object on each pass.
        OdGeExtents3d layerExtents = new OdGeExtents3d();

        iter.start();
        while (!iter.done()) {
            // Each layer record is opened explicitly with OpenMode.kForRead, since it is only read
            // here.
            OdDbLayerTableRecord layer = OdDbLayerTableRecord.cast(iter.getRecordId().safeOpenObject(OpenMode.kForRead));
            layer.getGeomExtents(layerExtents);
            // Only the name and the extents centre are logged. For example, extents from (0,0,0)
            // to (10,4,0) would show a centre of 5.000000/2.000000/0.000000.
            LOGGER.info("layer name: " + layer.getName() + ", layerExtents.center: " + odPoint3DToString(layerExtents.center()));
            iter.step();
        }
        LOGGER.info("LAYER INFO END ============================================");
    }
    
    /**
     * Multiline styles live in a dictionary, not a symbol table. The loop therefore uses the
     * dictionary iterator, which needs no start() call and advances with next().
     */
    public static void dumpMLineStyles(OdDbDatabase db) {
        LOGGER.info("MLINE STYLES START ========================================");
        // The dictionary id comes from the database, and the opened object is cast so that it can
        // create the iterator.
        OdDbDictionary dbMLineStyles = OdDbDictionary.cast(db.getMLStyleDictionaryId().safeOpenObject());
        OdDbDictionaryIterator iterMLStyle = dbMLineStyles.newIterator();

        while (!iterMLStyle.done()) {
            // Each dictionary entry is opened by its object id and cast to a multiline style.
            OdDbMlineStyle mlStyle = OdDbMlineStyle.cast(iterMLStyle.objectId().safeOpenObject());
            // Entries whose cast yields null are skipped. The iterator is still advanced below, so
            // the loop keeps moving.
            if (mlStyle != null) {
                LOGGER.info("OdDbMlineStyle is a: " + mlStyle.isA().name());
                LOGGER.info("Name = " + mlStyle.name());
                LOGGER.info("Description = " + mlStyle.description());

                // n is a 1-based counter running alongside the 0-based index. With cnt = 3, the
                // loop logs "Element [1/3]", "Element [2/3]" and "Element [3/3]". Only these
                // counters are written, not the element properties.
                int n = 1, cnt = mlStyle.numElements();
                if (cnt != 0) {
                    for (int index = 0; index < cnt; index++) {
                        LOGGER.info("Element [" + n++ + "/" + cnt + "]");
                    }
                } else {
                    // A style with zero elements gets this single line instead of an empty counter
                    // block.
                    LOGGER.info("no elements");
                }
            }
            // Advances past the current entry whether or not it was a multiline style, so done()
            // is eventually reached.
            iterMLStyle.next();
        }
        LOGGER.info("MLINE STYLES END ==========================================");
    }

    // convert OdDate to readable String
    public static String odDateToString(OdDbDate date) {
        // Zero-pads each field to a fixed width, with four digits for the year, two for month,
        // day, hour, minute and second, and three for milliseconds. For example, month 3 becomes
        // "03" and millisecond 7 becomes "007", so the strings sort the same way as the
        // timestamps.
        return String.format("%04d-%02d-%02dT%02d:%02d:%02d.%03d", date.year(), date.month(), date.day(),
                date.hour(), date.minute(), date.second(), date.millisecond());
    }

    // convert OdGePoint3D to readable String
    public static String odPoint3DToString(OdGePoint3d point) {
        // %f prints six decimals, always with a point as the decimal separator. For example,
        // (1.5, 2, 0) gives "x/y/z: 1.500000/2.000000/0.000000".
        return String.format(Locale.ROOT, "x/y/z: %f/%f/%f", point.getX(), point.getY(), point.getZ());
    }

    // convert OdGePoint2D to readable String
    public static String odPoint2DToString(OdGePoint2d point) {
        // Same six-decimal format as the 3D variant, but with two components.
        return String.format(Locale.ROOT, "x/y: %f/%f", point.getX(), point.getY());
    }

    // convert OdGeVector3D to readable String
    public static String odVector3DToString(OdGeVector3d vector) {
        // Uses the same x/y/z layout with six decimals as the 3D point helper, so vectors and
        // points line up in the header dump.
        return String.format("x/y/z: %f/%f/%f", vector.getX(), vector.getY(), vector.getZ());
    }

    // convert OdResBuf value to readable String
    public static String odResultBufferToString(OdResBuf rb) {
        // Every return value begins with this prefix, so result buffer lines can be picked out in
        // the log.
        String s = "OdResBuf value: ";
        
        // OdDxfCode._getType maps the buffer's restype group code to a value type, and the switch
        // picks the matching getter. Only Bool, Integer8, Integer16, Integer32, Double and String
        // include the actual value. Every other listed type returns just its type name with a
        // fixed note.
        switch (OdDxfCode._getType(rb.restype())) {
            // Booleans are spelled out as "true" or "false" rather than relying on string
            // concatenation of the value.
            case Bool: return s + "Bool: " + (rb.getBool() ? "true" : "false");
            case Integer8: return s + "Integer8: " + rb.getInt8();
            case Integer16: return s + "Integer16: " + rb.getInt16();
            case Integer32: return s + "Integer32: " + rb.getInt32();
            case Integer64: return s + "Integer64: not implemented";
            case Double: return s + "Double: " + rb.getDouble();
            case String: return s + "String: " + rb.getString();
            case Point: return s + "Point: not implemented";
            case Angle: return s + "Angle: not implemented";
            case Handle: return s + "Handle: not implemented";
            case BinaryChunk: return s + "BinaryChunk: not implemented";
            case Name: return s + "Name: not implemented";
            case LayerName: return s + "LayerName: not implemented";
            case ObjectId: return s + "ObjectId: not implemented";
            case SoftPointerId: return s + "SoftPointerId: not implemented";
            case HardPointerId: return s + "HardPointerId: not implemented";
            case SoftOwnershipId: return s + "SoftOwnershipId: not implemented";
            case HardOwnershipId: return s + "HardOwnershipId: not implemented";
            // The library's own Unknown type gets a short label. This is separate from the final
            // return below, which handles types that have no case at all.
            case Unknown: return s + "Unknown";
        }
        // Reached only when the mapped type matches none of the cases above. The raw restype code
        // is appended so that the unhandled group code can still be identified.
        return s + "unknown type: " + rb.restype();
    }
}
