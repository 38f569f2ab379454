/*
 * Loads a survey project from a stream into a site-survey domain and a binary store, then builds
 * ModelService instances from them. The static factories fix the working directory, the
 * conversion-function provider and which radios survive loading: positioning keeps only those that
 * PositioningAccessPointSpecification accepts, and surveying keeps all of them. openActiveModel
 * must run before createModelService, getMaps or openAlgorithmData, because these read domain and
 * esxData, which start out null; closeActiveModel sets them to null again. While a model is open,
 * its project properties decide whether prediction is enabled and which warnings are reported.
 */
package com.sellenia.survey.modelservice;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.NotSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.fraction.Percentage;
import com.sellenia.modelservice.ModelService;
import com.sellenia.rssinormalization.service.ConversionService;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.normalization.BaseConversionFunctionProvider;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.sitesurvey.model.normalization.IdentityConversionFunctionProvider;
import com.sellenia.sitesurvey.project.DevelopmentVersionWarning;
import com.sellenia.sitesurvey.project.DomainWarning;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.sitesurvey.project.modelservice.DomainToModelServiceMapper;
import com.sellenia.sitesurvey.project.modelservice.MapFilter;
import com.sellenia.sitesurvey.project.properties.EsxProperties;
import com.sellenia.survey.esx.EsxData;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.FileBinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.adapter.NullWlanAdapterLookUp;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.VisualizationVariables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModelServiceService {
    
    private final File workDir;
    private final ConversionFunctionProvider conversionFunctionProvider;
    /**
     * Null until openActiveModel runs, and null again after closeActiveModel.
     */
    private DefaultSiteSurveyDomain domain;
    private EsxData esxData;
    /**
     * When a model opens, any radio that fails this test causes its whole access point to be
     * removed from the domain.
     */
    private final Specification<Radio> relevantAccessPointsSpecification;

    public static ModelServiceService forPositioning(
            File workDir,
            ConversionFunctionProvider conversionFunctionProvider) {
        return new ModelServiceService(workDir, conversionFunctionProvider, PositioningAccessPointSpecification.INSTANCE);
    }
    
    public static ModelServiceService forPositioning(File workDir) {
        // Without a provider, an IdentityConversionFunctionProvider is used.
        return new ModelServiceService(workDir, new IdentityConversionFunctionProvider(), PositioningAccessPointSpecification.INSTANCE);
    }
    
    public static ModelServiceService forSurveying(
            File workDir,
            ConversionFunctionProvider conversionFunctionProvider) {
        return new ModelServiceService(workDir, conversionFunctionProvider, allAccessPoints());
    }
    
    public static ModelServiceService forSurveying(File workDir) {
        return new ModelServiceService(workDir, new IdentityConversionFunctionProvider(), allAccessPoints());
    }
    
    /**
     * The work directory defaults to FileUtils.getTempDir().
     */
    public static ModelServiceService forPositioning() {
        return forPositioning(FileUtils.getTempDir());
    }

    public static ModelServiceService forSurveying() {
        return forSurveying(FileUtils.getTempDir());
    }

    public static ModelServiceService forPositioning(ConversionFunctionProvider conversionFunctionProvider) {
        return forPositioning(FileUtils.getTempDir(), conversionFunctionProvider);
    }

    /**
     * Rebuilt on each open and handed out only as an unmodifiable view.
     */
    private final List<DomainWarning> warnings = new ArrayList<>();
    /**
     * Stays false until a model whose extrapolation mode is set and is not RAW has been opened.
     */
    private boolean predictionEnabledByModel;
    
    private ModelServiceService(
            File workDir,
            ConversionFunctionProvider conversionFunctionProvider,
            Specification<Radio> relevantAPSpecification) {
        this.workDir = workDir;
        this.conversionFunctionProvider = conversionFunctionProvider;
        this.relevantAccessPointsSpecification = relevantAPSpecification;
    }
    
    /**
     * @deprecated Use {@link #createModelService()} instead.
     */
    @Deprecated
    public ModelService getModelService() {
        return createModelService();
    }
    
    public ModelService createModelService() {
        // Uses the provider that was fixed at construction.
        return createModelService(conversionFunctionProvider);
    }
    
    
    public ModelService createModelService(ConversionService conversionService) {
        // Wraps the service in a BaseConversionFunctionProvider and delegates to the provider
        // overload.
        return createModelService(new BaseConversionFunctionProvider(conversionService));
    }
    
    public ModelService createModelService(ConversionFunctionProvider conversionFunctionProvider) {
        // Each call builds a new ModelService over the open model's binary store and domain.
        return new PositioningModelServiceFactory(conversionFunctionProvider)
            .create(esxData.getBinaryStore(), domain);
    }

    public ModelService createModelService(ConversionFunctionProvider conversionFunctionProvider, MapFilter filter) {
        // Measurements are selected by the domain's own access point group, and the given filter
        // is passed on to the mapper.
        Specification<AccessPointMeasurement> spec = domain.getMyAccessPointsGroup().createAccessPointMeasurementSpecification();
        DomainToModelServiceMapper mapper = DomainToModelServiceMapper.createMapFilteringModelServiceMapper(
                conversionFunctionProvider,
                spec,
                new AdjustableGranularityPolicy(),
                true,
                new IdManager<>(),
                new IdManager<>(),
                filter);
        return mapper.map(domain, true, esxData.getBinaryStore());
    }
    
    public List<Map> getMaps() {
        // Returns a copy, so changing the list leaves the repository untouched.
        return new ArrayList<>(domain.getMapRepository().listAll());
    }
    
    public boolean isPredictionEnabled() {
        return predictionEnabledByModel;
    }
    
    public void openActiveModel(InputStream in) throws IOException {
        // Order matters: the domain is parsed and filtered first, then properties are read from
        // the same store, and positions are stripped only after predictionEnabledByModel is known.
        this.domain = new DefaultSiteSurveyDomain();
        this.esxData = EsxData.open(in, workDir);
        esxData.parseDomainModel(domain, NullWlanAdapterLookUp.INSTANCE, Percentage.fromPercents(0));
        // Removal works per access point, so one rejected radio drops its owner together with all
        // of that owner's other radios.
        keepMatchingRadiosFrom(domain, relevantAccessPointsSpecification);
        parseProperties();
        if (!predictionEnabledByModel) {
            // Without propagation, the access points of measured radios lose their positions.
            stripPositionsFromAccessPoints();
        }
    }

    public List<DomainWarning> getActiveModelWarnings() {
        return Collections.unmodifiableList(warnings);
    }

    private void parseProperties() {
        EsxProperties properties = parseEsxProperties();
        this.predictionEnabledByModel = parseIsPropagationWanted(properties);
        // Cleared so that a second open does not keep the previous model's warnings.
        this.warnings.clear();
        parseDevelopmentWarning(properties, warnings);
    }

    private void parseDevelopmentWarning(EsxProperties properties, List<DomainWarning> warnings) {
        // Only development versions add a warning, and that warning carries the version string.
        if (properties.isDevelopmentVersion()) {
            String version = properties.getVersion();
            warnings.add(new DevelopmentVersionWarning(version));
        }
    }

    private boolean parseIsPropagationWanted(EsxProperties properties) {
        VisualizationVariables.ExtrapolationMode extrapolationMode = properties.getExtrapolationMode();
        // A missing extrapolation mode counts as no propagation.
        if (extrapolationMode == null) {
            return false;
        }
        return modeAllowsPropagation(extrapolationMode);
    }

    private void stripPositionsFromAccessPoints() {
        // Visits only measured radios; their owning access points are the ones whose positions are
        // cleared.
        for (DefaultRadio accessPoint : Elements.of(domain.getCompositeAccessPointRepository().findAllMeasuredRadios())) {
            CompositeAccessPoint ap = accessPoint.getOwner();
            ap.clearPosition();
        }
    }

    private EsxProperties parseEsxProperties() {
        EsxProperties result = new EsxProperties();
        InputStream in = null;
        try {
            in = this.esxData.getBinaryStore().openProjectPropertiesInputStream();
            result.load(in);
        } catch (RecordNotFoundException e) {
            // No properties record: keep the defaults
        }
        catch (IOException e) {
            // Other I/O failures, whether from reading or from closing, are rethrown unchecked.
            throw new RuntimeException(e);
        }
        finally {
            // in stays null when opening the stream failed, so only a stream that was opened gets
            // closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return result;
    }

    private boolean modeAllowsPropagation(VisualizationVariables.ExtrapolationMode extrapolationMode) {
        // Every mode except RAW allows propagation; equals would throw on a null mode, which is
        // why the caller checks for null first.
        return !extrapolationMode.equals(VisualizationVariables.ExtrapolationMode.RAW);
    }
    
    private void keepMatchingRadiosFrom(DefaultSiteSurveyDomain domain, Specification<Radio> keepSpecification) {
        // Turns the keep test into a delete test; the raw casts adapt the untyped specifications
        // to Specification<Radio>.
        Specification<Radio> deleteSpecification = (Specification) new NotSpecification(keepSpecification);
        // Collected into a list before any removal, so the repository is not changed while its
        // query results are still being walked.
        List<Radio> radios = CollectionUtils.listFrom(domain.getCompositeAccessPointRepository().findAllRadios(deleteSpecification));
        for (Radio radioToBeDeleted : radios) {
            CompositeAccessPoint accessPointToBeDeleted = radioToBeDeleted.getOwner();
            domain.getCompositeAccessPointRepository().remove(accessPointToBeDeleted);
        }
    }
    
    private static Specification<Radio> allAccessPoints() {
        // Matches every radio, so surveying keeps the whole domain.
        return (Specification) new FixedBooleanSpecification(true);
    }
    
    public InputStream openAlgorithmData(String entryName) throws IOException {
        try {
            return esxData.getBinaryStore().openAlgorithmDataInputStream(entryName);
        } catch (RecordNotFoundException e) {
            // A missing entry surfaces as an IOException that wraps the RecordNotFoundException.
            throw new IOException(e);
        }
    }

    public void closeActiveModel() {
        // Throws NullPointerException if no model is open; it clears the store's data before
        // dropping both references.
        esxData.clear();
        esxData = null;
        domain = null;
    }

    File getActiveModelWorkDir() {
        // Returns null when no model is open or when the store is not file based.
        if (esxData == null) {
            return null;
        }
        BinaryStore binaryStore = esxData.getBinaryStore();
        if (binaryStore instanceof FileBinaryStore) {
            FileBinaryStore fileBinaryStore = (FileBinaryStore) binaryStore;
            return fileBinaryStore.getBaseDirectory();
        }
        return null;
    }
    
    
}
