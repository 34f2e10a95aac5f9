/*
 * Regroups an EditText's text as it is typed, inserting a separator after each fixed-size group of
 * characters. afterTextChanged passes the text through addSpeaceByCredit, which strips old
 * separators, truncates to twenty characters and rebuilds the groups. The result is written back
 * only when it changed.
 */
package com.cyroza.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

public class NumberSplitWatcher implements TextWatcher {
	private EditText editText;
	private int maxIntervalLength = 0; // 数字分段长度
	private String splitChar = ""; // 分隔符
	private boolean flag = false;

	public NumberSplitWatcher(EditText editText, int maxIntervalLength,
							  String splitChar) {
		this.editText = editText;
		this.maxIntervalLength = maxIntervalLength;
		this.splitChar = splitChar;
		// A length of zero or less becomes Integer.MAX_VALUE, so with at most twenty characters no
		// separator is ever inserted.
		if (maxIntervalLength <= 0) {
			this.maxIntervalLength = Integer.MAX_VALUE;
		}
	}

	@Override
	public void afterTextChanged(Editable text) {
		String strNum = text.toString();
		if (TextUtils.isEmpty(strNum)) {
			return;
		}
		String strNumAfterProcess = addSpeaceByCredit(strNum); // 重新按分段插入间隔符

		// setText fires this watcher again; the second pass produces the same string, so this
		// equality check ends the recursion.
		if (!strNum.equals(strNumAfterProcess)) {
			editText.setText(strNumAfterProcess);
			editText.setSelection(strNumAfterProcess.length());
		}
	}

	/**
	 * 添加间隔符
	 * 
	 * @return
	 */
	public String addSpeaceByCredit(String number) {
		if (TextUtils.isEmpty(number)) {
			return "";
		}
		number = number.replaceAll(splitChar, "");
		if (TextUtils.isEmpty(number)) {
			return "";
		}
		if (number.length() > 20) {
			number = number.substring(0, 20);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= number.length(); i++) {
			// Example: interval 4, separator " ", "123456789" gives "1234 5678 9"; the last
			// character never gets a trailing separator.
			if (i % maxIntervalLength == 0 && i != number.length()) {
				sb.append(number.charAt(i - 1) + splitChar);
			} else {
				sb.append(number.charAt(i - 1));
			}
		}
		return sb.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
