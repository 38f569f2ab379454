/*
 * Talks to a wall-detection web service over HTTPS in two steps. uploadImage posts the raw image
 * as a multipart form and returns the id from the JSON reply, and detectWalls posts that id and
 * parses the reply into Wall objects holding start and end points. Both requests authenticate with
 * an AccessToken cookie built from the constructor's token, and both use the same host and
 * timeouts. A status other than the one each call expects is raised as a RuntimeException.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.sitesurvey.project.AuthenticationDebugCode;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class PlannerWallDetection {

    private final static String UPLOAD_IMAGES = "/upload/images";
    private final static String DETECT_WALLS_IMAGE = "/detect-walls/image/";
    private final static String PROTOCOL = "https";
    /**
     * Separates the parts of the multipart body; the multipart format requires this string not to
     * occur inside the image bytes.
     */
    private final static String BOUNDARY = "kkjrPo2gYFf5kHGgJK8hGNmLHhufd6FCvmKL95C5mVF5vBhL";
    /**
     * Ten minutes, or 600000 ms, for each read of the reply, while the connect limit below is 30
     * s.
     */
    private static final int READ_TIMEOUT = 10 * 60 * 1000;
    private static final int CONNECT_TIMEOUT = 30 * 1000;

    private final String host;
    private final String accessToken;

    /**
     * The field names x, y, start and end must match the JSON keys, because Gson maps the reply
     * onto them by name.
     */
    public static class Point {
        public double x;
        public double y;
    }

    public static class Wall {
        public Point start;
        public Point end;
    }

    /**
     * Gson fills id reflectively, so neither the private constructor nor the field is touched from
     * code here.
     */
    @SuppressWarnings("unused")
    private static class UploadResponse {
        public String id;

        private UploadResponse() {
        }
    }

    public PlannerWallDetection(String host, String accessToken) {
        this.host = host;
        this.accessToken = accessToken;
    }

    public String uploadImage(byte[] imageBytes, String fileType) throws IOException {
        URL url = new URL(PROTOCOL, host, UPLOAD_IMAGES);
        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
        urlConnection.setReadTimeout(READ_TIMEOUT);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Cookie", "AccessToken=" + accessToken);
        urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        urlConnection.setDoOutput(true);

        try (DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream())) {
            // Writes one form part named image in this order: the boundary line, the headers, a
            // blank line, the bytes, and finally the boundary with a trailing double dash.
            out.writeBytes("--" + BOUNDARY + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\"blob\"\r\n");
            out.writeBytes("Content-Type: " + fileType + "\r\n");
            out.writeBytes("\r\n");

            byte[] bytes = imageBytes;
            out.write(bytes);
            out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
            out.flush();
        }

        // Only 201 Created counts as success here; even a 200 reply is raised as an error.
        if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
            throw new RuntimeException("Unexpected response code: " + urlConnection.getResponseCode());
        }

        try (InputStream is = urlConnection.getInputStream()) {
            String responseBodyString = new String(is.readAllBytes());
            UploadResponse response = new Gson().fromJson(responseBodyString, UploadResponse.class);
            // Gson leaves id null when the JSON has no id key.
            if (response.id == null) {
                throw new RuntimeException("Image id is null");
            } else {
                urlConnection.disconnect();
                return response.id;
            }
        }
    }

    /**
     * imageId is appended to the path exactly as given, so it should be an id returned by
     * uploadImage.
     */
    public Wall[] detectWalls(String imageId) throws IOException {
        URL url = new URL(PROTOCOL, host, DETECT_WALLS_IMAGE + imageId);
        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
        urlConnection.setReadTimeout(READ_TIMEOUT);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Cookie", "AccessToken=" + accessToken);
        // This POST has no body because the id travels in the URL; getResponseCode below is what
        // sends the request.
        urlConnection.setDoOutput(false);

        int responseCode = urlConnection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            // The message is built inside the supplier passed to the logger. A failure to read the
            // status text is swallowed so that the code alone is still reported before the
            // exception below.
            AuthenticationDebugCode.logIfDetailsShown(() -> {
                String msg = "Wall detection was unsuccessful with response: " + responseCode;
                try {
                    msg += " - " + urlConnection.getResponseMessage();
                } catch (IOException e) {
                    // best effort
                }
                return msg;
            });
            throw new RuntimeException("Unexpected response code: " + responseCode);
        }

        try (InputStream is = urlConnection.getInputStream()) {
            String responseBodyString = new String(is.readAllBytes());
            // A JSON array of objects with start and end points maps to Wall[], and an empty array
            // yields an empty result.
            return new Gson().fromJson(responseBodyString, Wall[].class);
        }
    }

}
