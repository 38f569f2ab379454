package com.sellenia.sitesurvey.project;

import com.sellenia.commons.concurrency.InvokingThreadExecutor;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.reader.AntennaTypeLookup;
import com.sellenia.survey.esx.EsxData;
import com.sellenia.survey.model.adapter.NullWlanAdapterLookUp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an ESX stream into a temporary read-only domain (unpacked into the given work directory) and runs an
 * operation on it.
 */
public class DomainReader {

    private final File workDir;

    public DomainReader(File workDir) {
        this.workDir = workDir;
    }

    /**
     * Runs the operation against a read-only domain parsed from the ESX stream and returns
     * whatever the operation returns.
     */
    public Object doWithDomain(InputStream esxInputStream, DomainOperation domainOperation) throws IOException {
        SiteSurveyDomain temporaryDomain = DomainReaderUtil.createDomain(true);
        EsxData temporaryEsxData = EsxData.open(esxInputStream, workDir);
        try {
            temporaryEsxData.parseDomainModel(temporaryDomain, NullWlanAdapterLookUp.INSTANCE, new InvokingThreadExecutor(),
                    AntennaTypeLookup.NULL_LOOKUP, projectDetails -> {
                    });
            return domainOperation.doWithDomain(temporaryDomain, temporaryEsxData.getBinaryStore());
        } finally {
            temporaryEsxData.clear();
        }
    }
}
