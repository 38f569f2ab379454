/*
 * Scrapes the survey server synchronously on the caller's thread with one blocking HttpClient and
 * reports outcomes through the callback objects passed in. login stores the host, and because the
 * same client instance is reused, cookies set during login carry over to later requests.
 * listFloors and downloadFloor therefore need a prior login call; before one they send onStart and
 * then fail with "Need to login first". listFloors walks sites, then the buildings of each site,
 * then the floors of each building, with one request per page. downloadFloor saves the response to
 * a temporary file that exists only while the success callback runs.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import com.sellenia.commons.io.FilePathsUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class DefaultScraper implements Scraper
{
    private static final Logger LOGGER = Logger.getLogger(DefaultScraper.class);

    private final DefaultHttpClient client;

    /**
     * Null until login is called; listFloors and downloadFloor treat a non-null value as proof of
     * login, and it is assigned before the login request runs, so it is set even when that login
     * fails.
     */
    private String host = null;

    public DefaultScraper()
    {
        this.client = createSslHttpClient();
    }

    @Override
    public void login(
        String host,
        String username,
        String password,
        LoginCallback callback)
    {
        this.host = host;

        try
        {
            callback.onStart();
            // The login page is fetched and its body drained before posting; consuming the entity
            // releases the connection so this one client can reuse it for the POST.
            EntityUtils.consume(this.client
                .execute(new HttpGet(Urls.makeLoginUrl(host))).getEntity());
            HttpPost loginPost = new HttpPost(Urls.makeLoginUrl(host));
            loginPost.setEntity(new UrlEncodedFormEntity(
                ScraperUtil.createLoginParameters(username, password), "UTF-8"));
            HttpResponse response = this.client.execute(loginPost);
            EntityUtils.consume(response.getEntity());

            // Credentials count as accepted only when ScraperUtil.isWelcomePageRedirect returns
            // true for the POST response; any other response is reported as failed credentials,
            // not as an error.
            if (!ScraperUtil.isWelcomePageRedirect(response))
                callback.onFailedCredentials();
            else
                callback.onSuccess();
        }
        catch (ClientProtocolException e)
        {
            callback.onFail(e);
        }
        catch (IOException e)
        {
            callback.onFail(e);
        }
    }

    @Override
    public void downloadFloor(ScrapedFloor floor, DownloadCallback callback)
    {
        // onStart is sent before the login check, so without a host the caller sees onStart
        // followed by onFail.
        callback.onStart();

        if (this.host == null)
        {
            callback.onFail(new Exception("Need to login first"));
            return;
        }

        // The ids come from the site, building and floor objects that listFloors builds from the
        // parsed pages.
        HttpPost downloadPost = new HttpPost(Urls.makeDownloadUrl(this.host,
            floor.site.id, floor.building.id, floor.id));
        try
        {
            HttpResponse response = this.client.execute(downloadPost);

            Path file = FilePathsUtil
                .createTemporaryFile("WCS_" + floor.name, ".tar.gz");
            // REPLACE_EXISTING lets the body overwrite any file already at that path.
            Files.copy(response.getEntity().getContent(), file,
                StandardCopyOption.REPLACE_EXISTING);
            // The file is deleted right after onSuccess returns, so streams from the
            // FileStreamFactory must be opened and read inside the callback.
            callback.onSuccess(new FileStreamFactory(this, file));
            Files.delete(file);
        }

        catch (IllegalStateException e)
        {
            callback.onFail(e);
        }
        catch (ClientProtocolException e)
        {
            callback.onFail(e);
        }
        catch (IOException e)
        {
            callback.onFail(e);
        }
    }

    @Override
    public void listFloors(ListFloorsCallback callback)
    {
        callback.onStart();
        if (this.host == null)
        {
            callback.onFail(new Exception("Need to login first"));
            return;
        }

        String url;
        try
        {
            url = Urls.makeAirmagnetMainPageUrl(this.host);
            HttpPost request = new HttpPost(url);
            HttpResponse airmageticMainPage = this.client.execute(request);
            List<Entry> sites = ScraperParser
                .parseSites(airmageticMainPage.getEntity().getContent());

            List<ScrapedFloor> listOfFloors = new ArrayList<ScrapedFloor>();
            // Each site key fetches a page listing its buildings and each building key fetches one
            // listing its floors, so 2 sites with 3 buildings each cost 1 + 2 + 6 = 9 requests.
            for (Entry siteEntry : sites)
            {
                ScrapedSite site = new ScrapedSite(
                    Long.parseLong(siteEntry.key), siteEntry.name);
                HttpGet req = new HttpGet(
                    Urls.makeHiddenIframeUrl(host, siteEntry.key));
                HttpResponse res = client.execute(req);
                List<Entry> buildings = ScraperParser
                    .parseBuildings(res.getEntity().getContent());
                for (Entry buildingEntry : buildings)
                {
                    ScrapedBuilding building = new ScrapedBuilding(
                        Long.parseLong(buildingEntry.key), buildingEntry.name);

                    req = new HttpGet(
                        Urls.makeHiddenIframeUrl(host, buildingEntry.key));
                    res = client.execute(req);

                    List<Entry> floors = ScraperParser
                        .parseFloors(res.getEntity().getContent());

                    for (Entry floorEntry : floors)
                    {
                        // Each floor keeps its site and building objects, which downloadFloor
                        // reads for their ids.
                        listOfFloors.add(new ScrapedFloor(site, building,
                            Long.parseLong(floorEntry.key), floorEntry.name));
                    }
                }
            }

            // The list is delivered only once every page has been read; a failure partway reports
            // onFail and the floors collected so far are discarded.
            callback.onSuccess(listOfFloors);
        }
        catch (IllegalStateException e)
        {
            callback.onFail(e);
        }
        catch (ClientProtocolException e)
        {
            callback.onFail(e);
        }
        catch (IOException e)
        {
            callback.onFail(e);
        }
    }
    
    /**
     * Has no effect; every call here blocks on the caller's thread until it finishes.
     */
    @Override
    public void cancel()
    {

    }

    /**
     * Returns a DefaultHttpClient with default settings; no SSL configuration is added here.
     */
    public static DefaultHttpClient createSslHttpClient()
    {
        DefaultHttpClient client = new DefaultHttpClient();
        return client;
    }
}
