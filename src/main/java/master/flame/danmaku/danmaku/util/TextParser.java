/*
 * Builds one styled string from text segments and shows it in a TextView. Each append adds a
 * segment with its own size, color, and either a background color or a click listener, then
 * returns this so calls can be chained. parse joins the segments, then walks the list again with a
 * running offset and applies spans to each segment's range. The list is never cleared, so a later
 * parse shows every segment appended so far.
 */
package master.flame.danmaku.danmaku.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

public class TextParser {
	
	/**
	 * Insertion order sets both the text order and the span offsets used in parse.
	 */
	private List<TextBean> textList = new LinkedList<TextParser.TextBean>();

	public TextParser append(String text, int fontSize, int color, int backgroundColor) {
		// A null segment is skipped, so parse never meets a null text.
		if(text == null){
			return this;
		}
		TextBean textBean = new TextBean();
		textBean.text = text;
		textBean.size = fontSize;
		textBean.color = color;
		textBean.backgroundColor = backgroundColor;
		textList.add(textBean);
		return this;
	}
	
	public TextParser append(String text, int fontSize, int color, OnClickListener clickListener) {
		if(text == null){
			return this;
		}
		TextBean textBean = new TextBean();
		textBean.text = text;
		textBean.size = fontSize;
		textBean.color = color;
		// backgroundColor stays 0 here, which parse applies as a fully transparent background.
		textBean.onClickListener = clickListener;
		textList.add(textBean);
		return this;
	}
	
	public void parse(TextView textView){
		boolean hasLink = false;
		StringBuilder sb = new StringBuilder();
		for(TextBean textBean : textList){
			sb.append(textBean.text);
		}
		SpannableStringBuilder spannableString = new SpannableStringBuilder(sb);
		// Offset of the current segment in the joined text. For segments "ab" and "cde", the spans
		// cover 0 to 2 and 2 to 5.
		int cursor = 0;
		for(TextBean textBean : textList){
			if(textBean.onClickListener != null){
				hasLink = true;
				spannableString.setSpan(new MyClickableSpan(textBean.onClickListener), cursor, cursor + textBean.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			spannableString.setSpan(new ForegroundColorSpan(textBean.color), cursor, cursor + textBean.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new BackgroundColorSpan(textBean.backgroundColor), cursor, cursor + textBean.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new AbsoluteSizeSpan(textBean.size), cursor, cursor + textBean.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			cursor += textBean.text.length();
		}
		// A ClickableSpan only receives taps when the TextView has a link movement method, so one
		// is set only if a listener was attached.
		if(hasLink){
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		textView.setText(spannableString);
	}
	
	private static class TextBean {
		public String text;
		public int size;
		public int color;
		public int backgroundColor;
		public OnClickListener onClickListener;
	}
	
	private static class MyClickableSpan extends ClickableSpan{
		
		private OnClickListener mOnClickListener;

		public MyClickableSpan(OnClickListener clickListener) {
			mOnClickListener = clickListener;
		}
		
		@Override
		public void onClick(View widget) {
			if(mOnClickListener != null){
				mOnClickListener.onClick(widget);
			}
		}
		
		/**
		 * Left empty so the paint keeps the colors from the other spans instead of the default
		 * link color and underline.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
		}
		
	}

	
	
}
