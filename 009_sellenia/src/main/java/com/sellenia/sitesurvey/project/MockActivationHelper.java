/*
 * Keeps one lazily created OkHttp client that every caller of the static getter shares.
 */
package com.sellenia.sitesurvey.project;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MockActivationHelper {

  private static OkHttpClient okHttpClient = null;

  
  /**
   * Synchronized so that two first callers cannot both build a client; timeouts are 60 s connect
   * and write and 300 s read.
   */
  public static synchronized OkHttpClient getOkHttpClientInstance() {
    if(okHttpClient == null) {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      builder.connectTimeout(60, TimeUnit.SECONDS);
      builder.readTimeout(300, TimeUnit.SECONDS);
      builder.writeTimeout(60, TimeUnit.SECONDS);
      okHttpClient = builder.build();
    }
    
    return okHttpClient;
  }
}
