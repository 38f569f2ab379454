/*
 * Checks that LicenseHttpClient reports a refused activation as a CloudStorageException with
 * ACTIVATION_NOT_FOUND when it sends its request to a local license server. Each test points the
 * shared static activation URL at that server first and restores it afterwards, so the order is
 * start, redirect, test, restore, stop.
 */
package com.sellenia.accesspoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.sitesurvey.project.CloudServiceHelper;
import com.sellenia.standin.LicenseServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LicenseHttpClientTest {

    private LicenseServerStandIn server;
    private String baseUrl;

    @Before
    public void startServer() throws Exception {
        server = new LicenseServerStandIn(0);
        server.start();
        // The base URL is a static field that other tests also read. The old value is kept here
        // and put back in stopServer, so later tests do not keep calling a server that has
        // stopped.
        baseUrl = CloudServiceHelper.ACTIVATION_BASE_URL;
        CloudServiceHelper.ACTIVATION_BASE_URL = server.getUrl() + "/activationapi/v1/";
    }

    @After
    public void stopServer() {
        CloudServiceHelper.ACTIVATION_BASE_URL = baseUrl;
        server.stop();
    }

    @Test
    public void licenceServerRefusesTheActivation() throws Exception {
        ActivationRequest request = new ActivationRequest();
        request.setEmail("user@example.com");
        request.setActivationKeyId("KEY-1");
        request.setDeviceId("device-1");
        try {
            new LicenseHttpClient().activate(request);
            // This line is reached only if activate returns normally, which counts as a failure.
            fail("activation accepted");
        } catch (CloudStorageException e) {
            assertEquals(ErrorCode.ACTIVATION_NOT_FOUND, e.getErrorCode());
        }
    }
}
