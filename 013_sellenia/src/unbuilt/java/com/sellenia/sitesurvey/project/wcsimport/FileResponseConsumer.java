/*
 * Zero-copy async response consumer that streams the body straight into the given File and returns
 * that File as its result, ignoring the response and content type.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.client.methods.ZeroCopyConsumer;

class FileResponseConsumer extends ZeroCopyConsumer<File>
{
    final QueueingAsyncScraper$6 outer;

    FileResponseConsumer(QueueingAsyncScraper$6 outer, File file)
        throws FileNotFoundException
    {
        super(file);
        this.outer = outer;
    }

    @Override
    protected File process(
        HttpResponse response,
        File file,
        ContentType contentType) throws Exception
    {
        return file;
    }
}
