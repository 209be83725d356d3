/*
 * Holds one shared OkHttpClient in a static field, which is null until assigned.
 */
package com.taldalor.rqgame;

import okhttp3.OkHttpClient;

public class HttpClient {
  public static OkHttpClient client;
}
