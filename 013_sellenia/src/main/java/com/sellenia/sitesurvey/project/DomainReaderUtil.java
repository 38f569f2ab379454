/*
 * Creates read-only site survey domains, picking the factory by whether ping sessions are allowed.
 * It also holds a helper that reads ESX project properties from an ESX file's binary store.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.properties.EsxProperties;
import com.sellenia.survey.esx.EsxData;
import com.sellenia.survey.esx.store.RecordNotFoundException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class DomainReaderUtil {

    private static final Logger LOGGER = Logger.getLogger(DomainReaderUtil.class);

    /**
     * Returns empty properties, with a warning logged, when the ESX file has no properties record.
     * An IOException from opening or loading still reaches the caller.
     */
    private static EsxProperties getProperties(EsxData esxData) throws IOException {
        EsxProperties esxProperties = new EsxProperties();
        InputStream propertiesInputStream = null;
        try {
            propertiesInputStream = esxData.getBinaryStore().openProjectPropertiesInputStream();
            esxProperties.load(propertiesInputStream);
        } catch (RecordNotFoundException e) {
            LOGGER.warn("no properties in ESX file.");
        } finally {
            // The stream stays null if opening failed, so only a stream that was actually opened
            // gets closed.
            if (propertiesInputStream != null) {
                // Only a RuntimeException from close is logged and swallowed; an IOException from
                // close propagates through the method's throws clause.
                try {
                    propertiesInputStream.close();
                } catch (RuntimeException e) {
                    LOGGER.warn("error closing");
                }
            }
        }
        return esxProperties;
    }

    /**
     * Creates a read-only site survey domain.
     * 
     * @param allowPingSessions whether the domain allows ping sessions
     * @return the created domain
     */
    public static SiteSurveyDomain createDomain(boolean allowPingSessions) {
        if (allowPingSessions) {
            return DefaultSiteSurveyDomain.createReadOnly();
        } else {
            return DefaultSiteSurveyDomain.createReadOnlyNoPingSessionsAllowed();
        }
    }

}
