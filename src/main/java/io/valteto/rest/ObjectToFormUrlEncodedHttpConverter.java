/*
 * Lets a Spring RestTemplate send any BaseModel subtype as a request body by writing the string
 * the model builds in toUrlEncodedString.
 */
package io.valteto.rest;

import io.valteto.model.generated.BaseModel;

import java.io.IOException;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

/**
 * Write-only converter that sends a {@link BaseModel} as a form-url-encoded body.
 */
class ObjectToFormUrlEncodedHttpConverter implements HttpMessageConverter<BaseModel> {

	public ObjectToFormUrlEncodedHttpConverter() {
	}

	public boolean canRead(Class<?> clazz, MediaType mediaType) {
		// Reporting false keeps Spring from choosing this converter to parse responses, so read is
		// not reached through that path.
		return false;
	}

	@Override
	public BaseModel read(Class<? extends BaseModel> clazz, HttpInputMessage inputMessage) throws IOException,
			HttpMessageNotReadableException {
		return null;
	}

	@Override
	public boolean canWrite(Class<?> clazz, MediaType mediaType) {
		// Accepts BaseModel and all its subclasses whatever the media type, which is ignored here.
		return BaseModel.class.isAssignableFrom(clazz);
	}

	@Override
	public List<MediaType> getSupportedMediaTypes() {
		return null;
	}

	@Override
	public void write(BaseModel obj, MediaType mediaType, HttpOutputMessage outputMessage) throws IOException,
			HttpMessageNotWritableException {
		// The body is exactly the model's own encoded string; no escaping or content type is added
		// at this point.
		IOUtils.write(obj.toUrlEncodedString(), outputMessage.getBody());
	}
}
