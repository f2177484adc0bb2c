/*
 * Implements RestClient with a Spring RestTemplate. The constructor registers the form and Jackson
 * converters and a HeadersRequestInterceptor_ built from the caller's Context. Each method posts a
 * TaskResponseObject as the body through exchange and returns the deserialized reply body. Both
 * methods hit the same URL, and the caller picks one by whether it expects a single object or a
 * JSON array back.
 */
package com.bellevio.rest;

import android.content.Context;

import com.bellevio.modules.tasks.data.TaskResponseObject;
import com.bellevio.rest.java.util.List_TaskResponseObject;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class RestClient_ implements RestClient {

    private RestTemplate restTemplate;
    private String rootUrl;

	public RestClient_(Context context) {
		this.restTemplate = new RestTemplate();
		rootUrl="https://service.example/";
        this.restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        this.restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        // Starts from an empty interceptor list, so the header interceptor added next is the only
        // one installed.
        this.restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        this.restTemplate.getInterceptors().add(HeadersRequestInterceptor_.getInstance_(context));
       
	}

	public TaskResponseObject postTaskResponse(TaskResponseObject object) {
		HttpEntity<TaskResponseObject> requestEntity = new HttpEntity<TaskResponseObject>(object);
		ResponseEntity<TaskResponseObject> responseEntity = this.restTemplate.exchange( rootUrl.concat("/resources/cases/taskResponse"), HttpMethod.POST, requestEntity, TaskResponseObject.class);
		TaskResponseObject body = responseEntity.getBody();
		return body;
	}
	
	public List<TaskResponseObject> postTaskResponseByGroupCode(TaskResponseObject object) {
		HttpEntity<TaskResponseObject> requestEntity = new HttpEntity<TaskResponseObject>(object);
		// The list subclass carries a concrete element type that a bare List.class could not, so
		// Jackson builds TaskResponseObject elements rather than maps.
		ResponseEntity<List_TaskResponseObject> responseEntity = this.restTemplate.exchange( rootUrl.concat("/resources/cases/taskResponse"), HttpMethod.POST, requestEntity, List_TaskResponseObject.class);
		List<TaskResponseObject> body = responseEntity.getBody();
		return body;
	}
	
}
