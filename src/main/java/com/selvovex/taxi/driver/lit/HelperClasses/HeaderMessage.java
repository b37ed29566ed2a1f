/*
 * Wraps text into display lines kept as the list's own elements, measuring each word's pixel width
 * with a TextView's paint against a fixed width. Both setText overloads append without clearing
 * the list, and getData copies the lines into an array.
 */
package com.selvovex.taxi.driver.lit.HelperClasses;

import android.widget.TextView;

import java.util.ArrayList;

public class HeaderMessage extends ArrayList<String> {
	
	/** Declare Serial version UID **/
	private static final long serialVersionUID = 1L;

	private TextView textView;
	private float textViewLength;
	private String lineSpanStart = "", lineSpanEnd = "";
	private float lineSpanStartWidth = 0.0f, lineSpanEndWidth = 0.0f;

	protected int viewportLength;


	protected long updateFrequency;
	


	public HeaderMessage(float textViewLength, TextView textView) {
		this.textViewLength = textViewLength;
		this.textView = textView;
	}
 
	public String[] getData() {
		String[] tmp = new String[size()];
		int length = size();
		for(int i=0;i<length;i++) {
			tmp[i] = this.get(i);
		}
 
		return tmp;
	}

	/**
	 * With a width of 100 and words of 40 pixels, two words fill 80 and a third would reach 120,
	 * so the line is added and that word opens the next. Each word keeps a leading space.
	 */
	public void setText(String message) {
		String[] tokens = message.split(" ");
		String textForOneMsg = "";
		float pixelsFilled = 0;
		float tokenPixels;
		int length = tokens.length;
		
		for(int i = 0; i < length; i++) {
			String currentWord = " " + tokens[i];
			tokenPixels = textView.getPaint().measureText(currentWord);
			if((pixelsFilled + tokenPixels + lineSpanEndWidth) > textViewLength ) {
				add(textForOneMsg + lineSpanEnd);
				
				textForOneMsg = lineSpanStart + currentWord;
				pixelsFilled = lineSpanStartWidth + tokenPixels;
				
				continue;
			}
 
			textForOneMsg += currentWord;
			pixelsFilled += tokenPixels;
		}
		
		add(textForOneMsg);
	}
 
	public void setText(String[] strings) {
		int length = strings.length;
		for(int i=0; i<length; i++) {
			add(strings[i]);
		}
	}
}
