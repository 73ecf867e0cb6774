/*
 * Fixed set of ticker color schemes, each a name with background, foreground and splitter colors
 * as packed ARGB ints. The static block lists each base scheme followed by its inverted variant.
 * getStyle looks a scheme up by name and falls back to the BBC default.
 */
package com.zennolio.newsticker.common;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NTStyle {
	/**
	 * Arguments run name, background, foreground, splitter.
	 */
	static NTStyle sBBCStyle = new NTStyle("BBC", Color.WHITE, Color.BLACK,
			Color.RED);
	static NTStyle sCNNStyle = new NTStyle("CNN", Color.rgb(182, 0, 2),
			Color.WHITE, Color.WHITE);
	static NTStyle sAlJazeeraStyle = new NTStyle("AlJazeera", Color.WHITE,
			Color.rgb(10, 64, 138), Color.rgb(249, 156, 0));
	static NTStyle sFrance24Style = new NTStyle("France24", Color.WHITE,
			Color.rgb(0, 51, 102), Color.rgb(0, 156, 218));
	static NTStyle sTVN24Style = new NTStyle("TVN24", Color.rgb(255, 196, 0),
			Color.BLACK, Color.rgb(2, 95, 164));
	static NTStyle sBWStyle = new NTStyle("B&W", Color.WHITE, Color.BLACK,
			Color.BLACK);
	static NTStyle sRedStyle = new NTStyle("Red", Color.WHITE, Color.RED,
			Color.RED);
	static NTStyle sGreenStyle = new NTStyle("Green", Color.WHITE, Color.rgb(
			66, 110, 28), Color.rgb(66, 110, 28));
	static NTStyle sBlueStyle = new NTStyle("Blue", Color.WHITE, Color.rgb(18,
			61, 121), Color.rgb(18, 61, 121));
	static NTStyle sYellowStyle = new NTStyle("Yellow", Color.WHITE, Color.rgb(
			255, 219, 10), Color.rgb(255, 219, 10));
	static NTStyle sGrayStyle = new NTStyle("Gray", Color.WHITE, Color.rgb(84,
			84, 84), Color.rgb(84, 84, 84));
	static NTStyle sOrangeStyle = new NTStyle("Orange", Color.WHITE, Color.rgb(
			253, 134, 9), Color.rgb(253, 134, 9));

	public static NTStyle getDefault() {
		return sBBCStyle;
	}

	/**
	 * Linear scan by exact, case-sensitive name; a null or unknown name such as "Purple" returns
	 * getDefault().
	 */
	public static NTStyle getStyle(final String name) {
		final Iterator<NTStyle> iterator = NTStyle.sStyles.iterator();
		while (iterator.hasNext()) {
			final NTStyle style = iterator.next();
			if (style.getName().equals(name)) {
				return style;
			}
		}
		return getDefault();
	}

	/**
	 * Returns the shared list itself, so a caller's change affects later getStyle lookups.
	 */
	public static List<NTStyle> getStyles() {
		return sStyles;
	}

	/**
	 * Declared after the style constants, so they exist when the static block fills it with 22
	 * entries from 11 base styles.
	 */
	static List<NTStyle> sStyles = new ArrayList<NTStyle>();

	static {
		sStyles.add(sBBCStyle);
		sStyles.add(sBBCStyle.inverted());
		sStyles.add(sCNNStyle);
		sStyles.add(sCNNStyle.inverted());
		sStyles.add(sAlJazeeraStyle);
		sStyles.add(sAlJazeeraStyle.inverted());
		sStyles.add(sTVN24Style);
		sStyles.add(sTVN24Style.inverted());
		sStyles.add(sBWStyle);
		sStyles.add(sBWStyle.inverted());
		sStyles.add(sRedStyle);
		sStyles.add(sRedStyle.inverted());
		sStyles.add(sGreenStyle);
		sStyles.add(sGreenStyle.inverted());
		sStyles.add(sBlueStyle);
		sStyles.add(sBlueStyle.inverted());
		sStyles.add(sYellowStyle);
		sStyles.add(sYellowStyle.inverted());
		sStyles.add(sGrayStyle);
		sStyles.add(sGrayStyle.inverted());
		sStyles.add(sOrangeStyle);
		sStyles.add(sOrangeStyle.inverted());
	}

	private final int mBackground;
	private final int mForeground;
	private final String mName;

	private final int mSplitter;

	private NTStyle(final String name, final int background,
			final int foreground, final int splitter) {
		mName = name;
		mBackground = background;
		mForeground = foreground;
		mSplitter = splitter;
	}

	public int getBackground() {
		return mBackground;
	}

	public int getForeground() {
		return mForeground;
	}

	public String getName() {
		return mName;
	}

	public int getSplitter() {
		return mSplitter;
	}

	/**
	 * Swaps background and foreground. A splitter equal to the old foreground takes the old
	 * background, so it does not vanish into the new background. Example: Red (white, red, red)
	 * becomes Inverted Red (red, white, white), while BBC keeps its red splitter on black.
	 */
	public NTStyle inverted() {
		return new NTStyle("Inverted " + mName, mForeground, mBackground,
				mSplitter == mForeground ? mBackground : mSplitter);
	}

	/**
	 * Keeps the foreground over a transparent background, using the same splitter rule as
	 * inverted(). These variants are not in sStyles, so getStyle never returns them.
	 */
	public NTStyle transparent() {
		return new NTStyle("Transparent " + mName, Color.TRANSPARENT,
				mForeground, mSplitter == mForeground ? mBackground : mSplitter);
	}
}
