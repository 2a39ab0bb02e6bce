/*
 * Parses an Alipay auth answer with Result and keeps its status. It then scans the result part for
 * three keys; each one stays null when absent, and all of them do when the result part is missing.
 */
package com.solvilio.cordova.alipay;

/**
 * AuthTask.auth's answer: the parts of {@link Result}, and inside its result part the
 * key="value" pairs joined by '&' (result_code, alipay_open_id, auth_code, ...).
 */
public class AuthResult {
	private final String resultStatus;
	private String resultCode;
	private String alipayOpenId;
	private String authCode;

	public AuthResult(String rawResult) {
		Result parts = new Result(rawResult);
		resultStatus = parts.resultStatus;
		if (parts.result == null) {
			return;
		}
		// Example: result_code="200"&auth_code="abc" gives resultCode 200 and authCode abc; a pair
		// without '=' is skipped.
		for (String pair : parts.result.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String value = pair.substring(eq + 1);
			// Only a value wrapped in a pair of quotes loses them; a lone quote character is kept.
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			String key = pair.substring(0, eq);
			if (key.equals("result_code")) {
				resultCode = value;
			} else if (key.equals("alipay_open_id")) {
				alipayOpenId = value;
			} else if (key.equals("auth_code")) {
				authCode = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getAlipayOpenId() {
		return alipayOpenId;
	}

	public String getAuthCode() {
		return authCode;
	}
}
