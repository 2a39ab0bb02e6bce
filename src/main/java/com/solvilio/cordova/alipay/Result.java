package com.solvilio.cordova.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text PayTask.pay and AuthTask.auth return: resultStatus={9000};memo={...};result={...}.
 * A part that is missing stays null.
 */
public class Result {
	private static final Pattern PART = Pattern.compile("(resultStatus|memo|result)=\\{");

	public String resultStatus;
	public String memo;
	public String result;

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher m = PART.matcher(rawResult);
		String key = null;
		int valueStart = 0;
		while (true) {
			boolean found = m.find();
			if (key != null) {
				// the value runs to the last '}' before the next part (or the end)
				int end = rawResult.lastIndexOf('}', found ? m.start() : rawResult.length());
				set(key, end >= valueStart ? rawResult.substring(valueStart, end) : rawResult.substring(valueStart));
			}
			if (!found) {
				break;
			}
			key = m.group(1);
			valueStart = m.end();
		}
	}

	private void set(String key, String value) {
		if (key.equals("resultStatus")) {
			resultStatus = value;
		} else if (key.equals("memo")) {
			memo = value;
		} else {
			result = value;
		}
	}
}
