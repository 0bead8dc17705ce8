/*
 * Static helpers send asynchronous GET and POST requests through one shared AsyncHttpClient,
 * adding one of two fixed base URLs in front of relative paths. Each public method passes the
 * caller's RequestParams and response handler straight to the client, so results arrive only
 * through that handler.
 */
package com.galrevik.fm;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class CocaFMRestClient
{
    private static final String IMUSICARADIO_BASE_URL ="";
    private static final String KOKONUTS_BASE_URL ="http://radio-api.example/";
    /**
     * Shared by every method, so all requests use one client and its settings.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void getIMusicaService(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
    {
        client.get(getIMusicaAbsoluteUrl(url), params, responseHandler);
    }
    public static void postIMusicaService(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getIMusicaAbsoluteUrl(url), params, responseHandler);
    }
    private static String getIMusicaAbsoluteUrl(String relativeUrl)
    {
        return IMUSICARADIO_BASE_URL + relativeUrl;
    }

    /**
     * Unlike the other methods, this URL is used as given with no base prefix, so callers must
     * pass a full address.
     */
    public static void getKokoService(String url, AsyncHttpResponseHandler responseHandler)
    {
        client.get(url, responseHandler);
    }
    public static void getKokoService(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
    {
        client.get(getKokoServiceAbsoluteUrl(url), params, responseHandler);
    }
    public static void postKokoService(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getKokoServiceAbsoluteUrl(url), params, responseHandler);
    }
    private static String getKokoServiceAbsoluteUrl(String relativeUrl)
    {
        // Plain concatenation, so the slash between base and path comes from the end of the base
        // constant.
        return KOKONUTS_BASE_URL + relativeUrl;
    }

}
