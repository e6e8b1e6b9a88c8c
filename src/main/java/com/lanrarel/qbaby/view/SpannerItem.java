/*
 * Holds an id and a label for a dropdown option. toString returns only the label, so a list
 * adapter shows the text, and GetID returns the id.
 */
package com.lanrarel.qbaby.view;

/**
 * 下拉框的选项：id和显示的文字
 */
public class SpannerItem {

	private int id;
	private String text;

	public SpannerItem(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int GetID() {
		return id;
	}

	@Override
	public String toString() {
		return text;
	}
}
