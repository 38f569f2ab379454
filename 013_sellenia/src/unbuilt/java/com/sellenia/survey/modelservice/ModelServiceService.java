/*
 * Adds a working directory and named factories on top of BaseModelServiceService. The
 * forPositioning factories keep the radios accepted by PositioningRadioSpecification, while
 * forSurveying keeps every radio. Variants without a directory use the temporary directory path,
 * and those without a provider use IdentityConversionFunctionProvider. openActiveModel opens ESX
 * data from a stream into the work directory and parses it into a domain in one step, and
 * closeActiveModel clears that data before the base class drops its references.
 */
package com.sellenia.survey.modelservice;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.sitesurvey.model.normalization.IdentityConversionFunctionProvider;
import com.sellenia.survey.esx.EsxData;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.FileBinaryStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ModelServiceService extends BaseModelServiceService {

    /**
     * Directory passed to EsxData.open for every model this instance opens.
     */
    private final File workDir;

    public static ModelServiceService forPositioning(File workDir, ConversionFunctionProvider conversionFunctionProvider) {
        return new ModelServiceService(workDir, conversionFunctionProvider, PositioningRadioSpecification.INSTANCE);
    }

    public static ModelServiceService forPositioning(File workDir) {
        return new ModelServiceService(workDir,  new IdentityConversionFunctionProvider(), PositioningRadioSpecification.INSTANCE);
    }

    public static EsxDirectoryModelServiceService forPositioningWithEsxInDirectories() {
        // Returns a different service type, built without a work directory.
        return new EsxDirectoryModelServiceService(new IdentityConversionFunctionProvider(), PositioningRadioSpecification.INSTANCE);
    }

    public static ModelServiceService forSurveying(File workDir, ConversionFunctionProvider conversionFunctionProvider) {
        return new ModelServiceService(workDir, conversionFunctionProvider, allAccessPoints());
    }

    public static ModelServiceService forSurveying(File workDir) {
        return new ModelServiceService(workDir, new IdentityConversionFunctionProvider(), allAccessPoints());
    }

    public static ModelServiceService forPositioning() throws IOException {
        return forPositioning(FilePathsUtil.getTemporaryDirectoryPath().toFile());
    }

    public static ModelServiceService forSurveying() throws IOException {
        return forSurveying(FilePathsUtil.getTemporaryDirectoryPath().toFile());
    }

    public static ModelServiceService forPositioning(ConversionFunctionProvider conversionFunctionProvider) throws IOException {
        return forPositioning(FilePathsUtil.getTemporaryDirectoryPath().toFile(), conversionFunctionProvider);
    }

    private ModelServiceService(File workDir, ConversionFunctionProvider conversionFunctionProvider, Specification<Radio> relevantRadioSpecification) {
        super(conversionFunctionProvider, relevantRadioSpecification);
        this.workDir = workDir;
    }

    public void openActiveModel(InputStream in) throws IOException {
        setEsxData(EsxData.open(in, workDir));
        parseEsxDataIntoDomain();
    }

    @Override
    public void closeActiveModel() {
        // Requires an open model, since the ESX data is dereferenced before the base class clears
        // the references.
        getEsxData().clear();
        super.closeActiveModel();
    }

    File getActiveModelWorkDir() {
        // Returns null when no model is open or when the store is not file-backed; otherwise
        // returns the store's base directory.
        if (getEsxData() == null) return null;
        final BinaryStore binaryStore = getEsxData().getBinaryStore();
        if(binaryStore instanceof FileBinaryStore){
            final FileBinaryStore fileBinaryStore = (FileBinaryStore) binaryStore;
            return fileBinaryStore.getBaseDirectory();
        }
        return null;
    }

    private static Specification<Radio> allAccessPoints() {
        // Matches every radio, so parsing removes no access points.
        return new FixedBooleanSpecification<>(true);
    }
}
