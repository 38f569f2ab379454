/*
 * Hands out a new InputStream over a downloaded temporary file on each create call, so the same
 * file can be read more than once.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import com.sellenia.survey.image.InputStreamFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

class FileStreamFactory implements InputStreamFactory
{
    final Path tempFile;
    final DefaultScraper scraper;

    FileStreamFactory(DefaultScraper scraper, Path file)
    {
        this.scraper = scraper;
        this.tempFile = file;
    }

    @Override
    public InputStream create()
    {
        try
        {
            return Files.newInputStream(tempFile);
        }
        catch (IOException e)
        {
            // create declares no checked exception, so IOException is wrapped; once the file is
            // deleted, create throws this wrapper.
            throw new RuntimeException(e);
        }
    }
}
