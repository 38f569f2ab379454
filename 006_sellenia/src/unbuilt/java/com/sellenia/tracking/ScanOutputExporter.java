/*
 * Uses training survey routes to fit zone grids and rail segments to where scans were taken.
 * update maps each training survey's global id to a route browser and raises zones and rails to
 * their configured minimums. It then places every scan at its route position at the scan midpoint.
 * A position the path index puts in a zone goes to that zone's GridSizer; any other is snapped to
 * a rail and, if accepted, goes to that rail's RailSizer. Sizers then fit when the matching tuning
 * flags are set, and with a debug directory, matched pairs are written to pooled streams.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.Scanning;
import com.sellenia.modelservice.SignalStatistics;
import com.sellenia.modelservice.SurveyService;
import com.sellenia.positioning.model.survey.SurveyModel;
import com.sellenia.positioning.model.survey.SurveyModelService;
import com.sellenia.positioning.model.survey.SurveyRouteBrowser;
import com.sellenia.util.text.PrintStreamPool;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;

public class ScanOutputExporter implements SurveyModelUpdater {


    /**
     * Limits and flags read by update. outputPool stays null without a debug directory, and every
     * debug write here checks for that.
     */
    RailZoneConfig config;
    private PrintStreamPool outputPool;

    public ScanOutputExporter() {
        this(new RailZoneConfig());
    }

    public ScanOutputExporter(RailZoneConfig config) {
        this.config = config;
        if (config.debugDirectory != null) {
            outputPool = new PrintStreamPool(config.debugDirectory);
        }
    }

    @Override
    public void update(LayoutInput layoutInput, SurveyModelService modelService, SurveyService output) {
        HashMap browsers = new HashMap();

        // A browser is created for every survey, but only training surveys are kept, keyed by
        // global id, so scans from other surveys are skipped later.
        for (short i = 0; i < modelService.getSurveyCount(); i++) {
            SurveyModel model = modelService.getSurveyByLocalId(i);
            final SurveyRouteBrowser browser = model.getRoute().createBrowser();
            if (model.isTrainingData()) {
                browsers.put(model.getGlobalId(), browser);
            }
        }

        GridSizer[] sizers = new GridSizer[layoutInput.getMapCount()];
        RailSizer[] railSizers = new RailSizer[layoutInput.getSegmentCount()];

        for (short i = 0; i < layoutInput.getMapCount(); i++) {
            Transmitter zone = layoutInput.getMapById(i);
            sizers[i] = new GridSizer(this, layoutInput.getMapById(i));
            // Zones below the minimum area are raised to it before any scan is matched.
            if (zone.getArea() < config.minZonePartArea) {
                zone.setArea(config.minZonePartArea);
            }
        }
        for (short i = 0; i < layoutInput.getSegmentCount(); i++) {
            RailView segment = layoutInput.getSegmentById(i);
            railSizers[i] = new RailSizer(this, segment);
            // Width codes are the configured value times 100, so a minRailWidth of 0.5 compares
            // against and sets 50; the cast to short drops any fraction.
            if (segment.getWidthCode2() < 100*config.minRailWidth) {
                segment.setWidthCode2((short)(100*config.minRailWidth));
            }
            if (segment.getWidthCode() < 100*config.minRailPartLength) {
                segment.setWidthCode((short)(100*config.minRailPartLength));
            }
        }

        PointEstimateProvider pathIndex = layoutInput.getPathIndex();
        ZoneGrid grid = pathIndex.getGrid();

        ContextLocator locator = layoutInput.getSolver();
        LocationContext context = locator.getContext();

        Iterator scannings = output.allScannings();
        // Debug only: for training surveys, logs the route position at each statistic's summary
        // time, with y negated, plus its start, end and summary times.
        if (outputPool != null) {
            Iterator statistics = output.allLogicalSignalSourceStatistics();
            while (statistics.hasNext()) {
                SignalStatistics ss = (SignalStatistics)statistics.next();
                SurveyRouteBrowser browser = (SurveyRouteBrowser)browsers.get(ss.getSurveyId());
                if (browser != null) {
                    if (browser.moveTo(ss.getSummaryTime())) {
                        MapPoint position = browser.getCurrentMapPoint();
                        PrintStream printStream = outputPool.getOutput("sspos");
                        printStream.println(position.getX() + "\t" + (-position.getY()) + "\t" +
                                ss.getStartTime() + "\t" + ss.getEndTime() + "\t" + ss.getSummaryTime());
                    }
                }
            }
        }

        while (scannings.hasNext()) {
            Scanning scanning = (Scanning)scannings.next();
            SurveyRouteBrowser browser = (SurveyRouteBrowser)browsers.get(scanning.getSurveyId());
            if (browser != null) {
                // Midpoint of the scan interval
                long t = (scanning.getStartTime()/2)+(scanning.getEndTime()/2);
                // Halving each end before adding keeps the sum within long range. For odd times it
                // rounds down: 3 and 5 give 1 + 2 = 3, not 4. If moveTo returns false the scan is
                // skipped.
                if (browser.moveTo(t)) {
                    MapPoint position = browser.getCurrentMapPoint();
                    // Only when the path index finds no zone is the scan tried against rails.
                    ZoneLocation z = pathIndex.locate(position, grid);
                    if (z != null) {
                        sizers[z.zone].samples.add(z);

                        if (outputPool != null) {
                            // Debug pair: scan position, then matched cell point, then a blank
                            // line, in one stream per point type.
                            TypedMapPoint target = layoutInput.getMapById(z.zone).getPoint(z.column,z.row);
                            PrintStream stream = outputPool.getOutput("zscans"+target.type);
                            stream.println(position.getX() + "\t" + (-position.getY()));
                            stream.println(target.getX() + "\t" + (-target.getY()));
                            stream.println();
                        }
                    }
                    else {
                        RailPosition p = locator.locate(position, context);
                        if (p != null) {
                            RailView rail = layoutInput.getSegmentById(p.segment);
                            short width0=0;
                            boolean accept = true;
                            // When the locator context is not usable, the scan is kept only if
                            // rail width tuning is on and the widened code stays below the
                            // maximum. For example, a distance of 0.3 gives 1 + 60 = 61, which is
                            // accepted and written to the rail if maxRailWidth*100 exceeds 61.
                            if (!context.isUsable()) {
                                if (config.tuneRailWidth) {
                                    width0 = (short)(1 + 2*100 * context.getDistance());
                                    if (width0 < config.maxRailWidth*100) {
                                        rail.setWidthCode2(width0);
                                    }
                                    else {
                                        accept = false;
                                    }
                                }
                                else {
                                    accept = false;
                                }
                            }
                            if (accept) {
                                // An accepted scan adds its offset along the segment to that
                                // segment's RailSizer.
                                railSizers[p.segment].samples.add(p.offset);
                                if (outputPool != null) {
                                    TypedMapPoint mapPoint0 = rail.getMapPoint(p.offset);
                                    PrintStream stream = outputPool.getOutput("scans"+mapPoint0.type);
                                    stream.println(position.getX() + "\t" + (-position.getY()));
                                    stream.println(mapPoint0.getX() + "\t" + (-mapPoint0.getY()));
                                    stream.println();
                                }
                            }
                            else {
                                // Rejected scans appear only in the debug out streams.
                                if (outputPool != null) {
                                    TypedMapPoint mapPoint0 = rail.getMapPoint(p.offset);
                                    PrintStream stream = outputPool.getOutput("out"+mapPoint0.type);
                                    stream.println(position.getX() + "\t" + (-position.getY()));
                                    stream.println(mapPoint0.getX() + "\t" + (-mapPoint0.getY()));
                                    stream.println();
                                }
                            }
                        }
                    }
                }

            }
        }
        // Fitting runs after all scans are collected, so each sizer works from its full sample
        // list.
        if (config.tuneZonePartSize) {
            for (int i = 0; i < sizers.length; i++) {
                sizers[i].fitGrid(layoutInput);
            }
        }
        if (config.tuneRailPartSize) {
            for (int i = 0; i < railSizers.length; i++) {
                RailSizer sizer = railSizers[i];
                sizer.fitRails();
            }
        }
    }
}
