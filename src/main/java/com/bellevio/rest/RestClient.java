/*
 * Declares the two task-response POST calls of the AndroidAnnotations REST client, with form and
 * Jackson JSON converters and the auth-token header interceptor. Both methods post to the same
 * path and differ only in whether one object or a list is read back.
 */
package com.bellevio.rest;

import com.bellevio.modules.tasks.data.TaskResponseObject;

import java.util.List;

import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@Rest(rootUrl = "https://service.example/", converters = { FormHttpMessageConverter.class, MappingJackson2HttpMessageConverter.class},interceptors = {HeadersRequestInterceptor.class })
public interface RestClient {

	@Post("/resources/cases/taskResponse")
	TaskResponseObject postTaskResponse(TaskResponseObject object);
	@Post("/resources/cases/taskResponse")
	List<TaskResponseObject> postTaskResponseByGroupCode(TaskResponseObject object);
	

}
