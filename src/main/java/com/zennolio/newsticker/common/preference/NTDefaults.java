package com.zennolio.newsticker.common.preference;

/**
 * Preference keys and their defaults. Each key string must match a key in the preference XML,
 * because NTPreferenceActivity looks preferences up by these constants.
 */
public interface NTDefaults {
	/**
	 * Default value for {@link #TICKER_STYLE}.
	 */
	public static final String TICKER_STYLE_DEFAULT_VALUE = "BBC";

	/**
	 * Default value for {@link #TICKER_SIZE}.
	 */
	public static final int TICKER_SIZE_DEFAULT_VALUE = 60;

	/**
	 * Default value for {@link #TICKER_SPEED}.
	 */
	public static final int TICKER_SPEED_DEFAULT_VALUE = 10;

	/**
	 * Default value for {@link #RSS_ITEMS_LIMIT}.
	 */
	public static final String RSS_ITEMS_LIMIT_DEFAULT_VALUE = "0";

	/**
	 * Default value for {@link #TRANSPARENT_WINDOW}.
	 */
	public static final boolean TRANSPARENT_WINDOW_DEFAULT_VALUE = false;

	/**
	 * Default value for {@link #FULLSCREEN_WINDOW}.
	 */
	public static final boolean FULLSCREEN_WINDOW_DEFAULT_VALUE = false;

	/**
	 * Default value for {@link #TICKER_ALPHA}.
	 */
	public static final int TICKER_ALPHA_DEFAULT_VALUE = 0;

	/**
	 * Default value for {@link #TICKER_VIEW_TYPE}.
	 */
	public static final boolean TICKER_VIEW_TYPE_DEFAULT_VALUE = true;

	public static final String CLOCK_SIZE = "clock_size";

	public static final String CLOCK_VISIBLE = "clock_visible";

	/**
	 * Default value for {@link #CLOCK_VISIBLE}.
	 */
	public static final boolean CLOCK_VISIBLE_DEFAULT_VALUE = true;

	public static final String TICKER_CLICKABLE = "ticker_clickable";

	/**
	 * Default value for {@link #TICKER_CLICKABLE}.
	 */
	public static final boolean TICKER_CLICKABLE_DEFAULT_VALUE = false;

	public static final String TICKER_SIZE = "ticker_size";

	public static final String TICKER_SPEED = "ticker_speed";

	public static final String RSS_ITEMS_LIMIT = "rss_items_limit";

	public static final String TRANSPARENT_WINDOW = "transparent_window";

	public static final String FULLSCREEN_WINDOW = "fullscreen_window";

	public static final String TICKER_ALPHA = "ticker_alpha";

	public static final String TICKER_STYLE = "ticker_style";

	/**
	 * The stored key differs from the constant name. Changing the string would stop previously
	 * saved values from being read.
	 */
	public static final String TICKER_VIEW_TYPE = "hardware_rendering";
}
