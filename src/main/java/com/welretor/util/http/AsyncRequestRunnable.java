package com.welretor.util.http;

import com.brinetro.http.AsyncListener;
import com.brinetro.http.AsyncRunner;

import java.util.Set;

/**
 * Runs a request.
 */
final class AsyncRequestRunnable implements Runnable {

    private final String method;
    private final String url;
    private final Set params;
    private final AsyncListener listener;

    /**
     * @param method   "GET" or "POST"
     * @param url      Provide the full web service URL
     * @param params   HTTP GET or POST parameters to add to the URL or as
     *                 http params.
     * @param listener Needs your own listener
     */
    AsyncRequestRunnable(final AsyncRunner asyncRunner,
                         final String method,
                         final String url,
                         final Set params,
                         final AsyncListener listener) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Both branches make the same call, and any other method string does nothing. A null
        // method throws.
        if (method.equals("POST")) {

            AsyncRequest.getInstance().httpPostExecute(url, method, params,
                    listener);
            // Prints only after the request has finished, because httpPostExecute blocks.
            System.out.println(url + "地址");
        } else if (method.equals("GET")) {

            AsyncRequest.getInstance().httpPostExecute(url, method, params,
                    listener);
        }

    }
}
