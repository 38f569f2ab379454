/*
 * Parses an ESX input stream into a temporary read-only site-survey domain and passes that domain,
 * the ESX binary store and a list of warnings to a caller-supplied DomainOperation, returning its
 * result. The warnings come from the project properties stored in the ESX data. A missing
 * properties record is logged and treated as having no warnings. The temporary ESX data is cleared
 * once the operation returns or throws.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.properties.EsxProperties;
import com.sellenia.survey.esx.EsxData;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.adapter.NullWlanAdapterLookUp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DomainReader {

    private static final Logger LOGGER = Logger.getLogger(DomainReader.class);

    /**
     * Working directory given to EsxData.open for every stream this reader opens.
     */
    private final File workDir;

    public DomainReader(File workDir) {
        this.workDir = workDir;
    }

    /**
     * The operation's return value is passed straight back. The ESX data behind the domain and
     * binary store is cleared as soon as the callback ends, so all work on them belongs inside the
     * callback.
     */
    public Object doWithDomain(InputStream esxInputStream, DomainOperation domainOperation) throws IOException {
        return doWithDomainInternal(esxInputStream, domainOperation);
    }

    // -------------------------------------------------------------------------- 
    // private methods

    private Object doWithDomainInternal(InputStream esxInputStream, DomainOperation domainOperation) throws IOException {
        SiteSurveyDomain temporaryDomain = DefaultSiteSurveyDomain.createReadOnly();
        EsxData temporaryEsxData = EsxData.open(esxInputStream, this.workDir);
        temporaryEsxData.parseDomainModel(temporaryDomain, NullWlanAdapterLookUp.INSTANCE, Percentage.fromPercents(0.0));
        try {
            // The warnings are built inside the try block, so an IOException while reading the
            // properties still reaches the finally block that clears the ESX data.
            return domainOperation.doWithDomain(temporaryDomain, temporaryEsxData.getBinaryStore(),getWarnings(temporaryEsxData));
        }finally {
            temporaryEsxData.clear();
        }
    }

    /**
     * The list is empty unless the properties mark a development version. In that case it holds
     * one DevelopmentVersionWarning carrying that version string.
     */
    private List<DomainWarning> getWarnings(EsxData esxData) throws IOException {
        List<DomainWarning> warnings = new ArrayList<DomainWarning>();
        EsxProperties esxProperties = getProperties(esxData);
        
        if (esxProperties.isDevelopmentVersion()){
            String version  = esxProperties.getVersion();
            warnings.add(new DevelopmentVersionWarning(version));
        }
            
        return warnings;
    }

    /**
     * Returns the properties loaded from the binary store. If the store has no properties record,
     * a warning is logged and a fresh, unloaded EsxProperties is returned instead. An IOException
     * from loading still propagates.
     */
    private EsxProperties getProperties(EsxData esxData) throws IOException {
        EsxProperties esxProperties = new EsxProperties();
        
        InputStream propertiesInputStream  = null;
        
        try{
            propertiesInputStream = esxData.getBinaryStore().openProjectPropertiesInputStream();
            esxProperties.load(propertiesInputStream);

        }catch (RecordNotFoundException e) {
            LOGGER.warn("no properties in ESX file.");
        }finally {
            // The stream stays null when opening it throws RecordNotFoundException, so close is
            // attempted only on a stream that was actually opened.
            if (propertiesInputStream != null){
                try {
                    propertiesInputStream.close();
                } catch (RuntimeException e) {
                    LOGGER.warn("error closing");
                }
            }
        }
        
        return esxProperties;
    }

}
