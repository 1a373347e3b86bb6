/*
 * Loads the asset typeface once in the constructor and applies it to text both when the text is
 * measured and when it is drawn, so measured widths match the drawn glyphs.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span, der Text in einer Schrift aus den Assets zeigt (z.B. "fonts/myriadprobold").
 */
public class TypefaceSpan extends MetricAffectingSpan {

	private final Typeface typeface;

	public TypefaceSpan(Context context, String fontName) {
		typeface = Typeface.createFromAsset(context.getAssets(), fontName);
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(typeface);
		// The subpixel flag is ORed into the existing flags, so the other paint flags are kept.
		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		updateMeasureState(tp);
	}
}
