/*
 * Declares the operations of a project store. Each kind of per-survey record (recording, spectrum
 * maximum, average and duty-cycle power, interferers, MIMO, map images, signal statistics) gets an
 * input stream and an output stream. So do the project-wide records: project XML, properties and
 * version. Survey XML, algorithm data, sub-component data and ping sessions are read-only here.
 * Every input-opening method also declares RecordNotFoundException, which lets callers tell a
 * missing record apart from an IO failure. Every output-opening method declares only IOException.
 */
package com.sellenia.survey.esx.store;

import com.sellenia.survey.model.entity.ID;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface BinaryStore {

    public List<ID> listSurveyIds();

    public InputStream openSurveyXmlInputStream(ID id) throws RecordNotFoundException, IOException;

    public OutputStream openSurveyRecordingOutputStream(ID surveyId) throws IOException;

    public InputStream openSurveyRecordingInputStream(ID surveyId) throws RecordNotFoundException, IOException;

    public OutputStream openSurveyRecordingSpectrumMaximumPowerOutputStream(ID surveyId) throws IOException;

    public OutputStream openSurveyRecordingSpectrumAveragePowerOutputStream(ID surveyId) throws IOException;

    public OutputStream openSurveyRecordingSpectrumDutyCycleOutputStream(ID surveyId) throws IOException;

    public InputStream openSurveyRecordingSpectrumDutyCycleInputStream(ID surveyId) throws RecordNotFoundException,
            IOException;

    public InputStream openSurveyRecordingSpectrumMaximumPowerInputStream(ID surveyId) throws RecordNotFoundException,
            IOException;

    public InputStream openSurveyRecordingSpectrumAveragePowerInputStream(ID surveyId) throws RecordNotFoundException,
            IOException;

    public OutputStream openSurveyRecordingInterferersOutputStream(ID surveyId) throws IOException;

    public InputStream openSurveyRecordingInterferersInputStream(ID surveyId) throws RecordNotFoundException,
            IOException;

    /**
     * A map image is written under a survey id and a file name, but openMapImageInputStream reads
     * it back by image id alone.
     */
    public OutputStream openMapImageOutputStream(ID surveyId, String fileName) throws IOException;

    public InputStream openMapImageInputStream(ID imageId) throws RecordNotFoundException, IOException;

    /**
     * This needs both ids: the survey that owns the image and the image itself.
     */
    public void copyImageToDir(ID surveyId, File targetDirectory, ID imageId) throws IOException;

    public OutputStream openProjectPropertiesOutputStream() throws IOException;

    public InputStream openProjectPropertiesInputStream() throws RecordNotFoundException, IOException;

    public InputStream openSignalStatisticsInputStream(ID id) throws IOException, RecordNotFoundException;

    public OutputStream openSignalStatisticsOutputStream(ID id) throws IOException;

    public InputStream openProjectXmlInputStream() throws RecordNotFoundException, IOException;

    public OutputStream openProjectXmlOutputStream() throws IOException;

    /**
     * Algorithm data is addressed only by a suffix. listAlgorithmDataEntries gives the entries
     * available to read.
     */
    public InputStream openAlgorithmDataInputStream(String suffix) throws RecordNotFoundException, IOException;

    public List<String> listAlgorithmDataEntries();

    /**
     * Sub-component data is addressed by a component name plus a path inside it, and
     * listSubComponentEntries lists one component's entries.
     */
    public InputStream openSubComponentDataInputStream(String component, String subPath) throws RecordNotFoundException,
            IOException;

    public List<String> listSubComponentEntries(String component);

    /**
     * Declares no checked exception, unlike every stream-opening method.
     */
    public void close();

    public InputStream openVersionInputStream() throws RecordNotFoundException, IOException;

    public OutputStream openVersionOutputStream() throws IOException;

    public OutputStream openSurveyRecordingMimoOutputStream(ID surveyId) throws IOException;

    public InputStream openSurveyRecordingMimoInputStream(ID surveyId) throws RecordNotFoundException, IOException;

    /**
     * There is no matching output method, so ping sessions can only be read through this
     * interface.
     */
    public InputStream openPingSessionInputStream(ID surveyId) throws RecordNotFoundException, IOException;

}
