/*
 * Pairs numeric result codes with readable descriptions, and looks codes up by number with
 * UNKNOWN_ERROR as the fallback.
 */
package io.valteto.rest;

enum ResultCode {

	UNKNOWN_ERROR(0, "Unknown Error"), NETWORK_IS_UNREACHABLE(1, "Network is unreachable"), NO_ERROR(200,
			"No Error"), COMPLEX_SERVER_ERROR(400, "Complex server error"), NOT_AUTHORIZED(403,
			"User is not authorized");

	private final int code;
	private final String description;

	private ResultCode(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Scans all constants linearly. Any code not listed, such as 500, returns UNKNOWN_ERROR, the
	 * same as code 0.
	 */
	public static ResultCode getByCode(int code) {

		for (ResultCode resultCode : ResultCode.values()) {
			if (resultCode.getCode() == code) {
				return resultCode;
			}
		}

		return ResultCode.UNKNOWN_ERROR;
	}

}
