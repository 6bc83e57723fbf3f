/*
 * Spring RestTemplate interceptor that sets each outgoing request's Accept header to
 * application/json, replacing any Accept value already set, and then passes the request and its
 * body unchanged to the rest of the chain.
 */
package io.valteto.rest;

import java.io.IOException;
import java.util.Collections;

import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Asks every API request for JSON, then passes it on.
 */
public class RestApiInterceptor implements ClientHttpRequestInterceptor {

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
			throws IOException {
		// setAccept replaces the whole Accept header rather than adding a type to it.
		request.getHeaders().setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
		// The response from the remaining chain is returned as it is.
		return execution.execute(request, body);
	}
}
