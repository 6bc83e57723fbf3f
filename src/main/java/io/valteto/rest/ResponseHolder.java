/*
 * Base for response models that carries, beside the parsed data, the request id used to route the
 * result and any exception that took the place of a real response.
 */
package io.valteto.rest;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.valteto.model.generated.BaseModel;

import org.springframework.core.NestedRuntimeException;

public class ResponseHolder extends BaseModel {

	private long requestId;
	private Exception exception;

	protected ResponseHolder() {
	}

	protected ResponseHolder(NestedRuntimeException exception) {
		this.exception = exception;
	}

	/**
	 * JsonIgnore keeps these accessors out of Jackson's mapping, so the id and the error are never
	 * read from or written to the JSON body.
	 */
	@JsonIgnore
	public long getRequestId() {
		return requestId;
	}

	@JsonIgnore
	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}

	@JsonIgnore
	public boolean hasError() {
		return exception != null;
	}

	@JsonIgnore
	public String getErrorMessage() {
		return exception != null ? exception.getMessage() : "";
	}

	@JsonIgnore
	public Exception getException() {
		return exception;
	}

	@JsonIgnore
	public void setException(Exception exception) {
		this.exception = exception;
	}
}
