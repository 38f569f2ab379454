/*
 * Registers seventeen tracking factories by constructing each with the given ObjectFactoryService.
 * The created objects are not stored, so any registration comes from the constructors themselves.
 * Each call constructs a new set of instances.
 */
package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactoryService;

public class EstimatorServiceModule implements ServiceModule {

    @Override
    public void registerServices(ObjectFactoryService service) {
        new ContextEventManagerFactory(service);
        new ZoneFactory(service);
        new MapEventCreatorFactory(service);
        new AnchorFactory(service);
        new AreaVisitTimeHeatmapFactory(service);
        new LocationVisitHeatmapFactory(service);
        new MovementProfileFactory(service);
        new RailFactory(service);
        new ZoneStopTimeReportFactory(service);
        new AssociationRulesFactory(service);
        new ZoneVisitTimeReportFactory(service);
        new RouteVisualizerFactory(service);
        new RouteReportGeneratorFactory(service);
        new SpreadSummaryGeneratorFactory(service);
        new RouteEstimatorFactory(service);
        new ReportFolderStructureGeneratorFactory(service);
        new ReportSummaryGeneratorFactory(service);
    }

}
