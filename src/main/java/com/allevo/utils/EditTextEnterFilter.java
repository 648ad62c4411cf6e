/*
 * Input filter that removes every occurrence of one string from text as it is typed or pasted.
 */
package com.allevo.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入框过滤：去掉输入中的指定字符（如回车）
 */
public class EditTextEnterFilter implements InputFilter {

	private String mFilter;

	public EditTextEnterFilter(Context context, String filter) {
		mFilter = filter;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String text = source.subSequence(start, end).toString();
		// Returning null keeps the inserted text as it is. Example: pasting "a\nb" with filter
		// "\n" stores "ab".
		if (text.contains(mFilter)) {
			return text.replace(mFilter, "");
		}
		return null;
	}
}
