/*
 * Adds the stored auth token as an "auth-token" header to each request sent through a Spring
 * RestTemplate that uses this interceptor, then passes the request on down the chain. The token is
 * read again on every call, so a newly saved token applies to the next request.
 */
package com.bellevio.rest;

import android.content.Context;

import com.bellevio.shared.BelleVioPreferences_;

import java.io.IOException;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

@EBean
public class HeadersRequestInterceptor implements ClientHttpRequestInterceptor {

    @RootContext
    Context context;
    @Pref
    BelleVioPreferences_ protocolPreferences;
    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        final String authToken = protocolPreferences.authToken().get();
        HttpHeaders requestHeader=request.getHeaders();
        // set replaces any earlier value; with no token stored, the empty string default is sent.
        requestHeader.set("auth-token",authToken);

        return execution.execute(request, body);
    }
}
