package com.zennolio.newsticker.common.preference.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zennolio.newsticker.common.NTGLSurfaceView;
import com.zennolio.newsticker.common.NTModel;
import com.zennolio.newsticker.common.NTStyle;
import com.zennolio.newsticker.common.NTView;
import com.zennolio.newsticker.common.NTViewAdapter;
import com.zennolio.newsticker.common.NTViewInterface;
import com.zennolio.newsticker.common.RSSItemEntry;
import com.zennolio.newsticker.common.preference.NTDefaults;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;

/**
 * Support 'Display Demo on Settings' feature by extending Preference class (could be placed under PreferenceCategory)
 * Display news ticker view based on the user settings
 */

public class NTDemoPreference extends Preference  implements SharedPreferences.OnSharedPreferenceChangeListener, PropertyChangeListener {
	private static final String RSS_SAMPLE_XML = "rss_sample.xml";
	private SharedPreferences mSharedPreferences;
	private List<RSSItemEntry> mEntries;
	private NTViewInterface mNewsTickerView;
	private NTModel mModel;
	private NTViewAdapter mViewAdapter;

	public NTDemoPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public NTDemoPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NTDemoPreference(Context context) {
		super(context);
		init(context);
	}

	private void addDemoView(LinearLayout parentView) {

		boolean hardwareRenderingEnabled = mSharedPreferences.getBoolean(NTDefaults.TICKER_VIEW_TYPE, NTDefaults.TICKER_VIEW_TYPE_DEFAULT_VALUE);
		if (parentView == null) {
			// A null parent means a rebuild, so the current ticker view must already be attached,
			// which onCreateView guarantees.
			parentView = (LinearLayout) ((View)mNewsTickerView).getParent();
		}
		// Clearing the frame keeps exactly one ticker view in it when switching renderers.
		parentView.removeAllViews();

		if (hardwareRenderingEnabled) {
			mNewsTickerView = new NTGLSurfaceView(getContext(), mViewAdapter);
		} else {
			mNewsTickerView = new NTView(getContext(), mViewAdapter);
		}

		// It is required to set a layout height to make the NTView displayed properly
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mSharedPreferences.getInt(NTDefaults.TICKER_SIZE, NTDefaults.TICKER_SIZE_DEFAULT_VALUE));

		// Set Default NTStyle (BBC, CNN, ...)
		mViewAdapter.setStyle(NTStyle.getStyle(mSharedPreferences.getString(NTDefaults.TICKER_STYLE, NTDefaults.TICKER_STYLE_DEFAULT_VALUE)));

		// Transparency is inverted into alpha: 0 transparency is fully opaque, default value is 0
		int transparency = mSharedPreferences.getInt(NTDefaults.TICKER_ALPHA, NTDefaults.TICKER_ALPHA_DEFAULT_VALUE);

		// Alpha is 255 minus transparency, e.g. transparency 0 gives alpha 255 and transparency
		// 100 gives 155.
		mNewsTickerView.setTickerAlpha(255 - transparency);

		// Add bottom margin to separate the NTView from the rest of the preference view
		lp.bottomMargin = 20;
		parentView.addView((View)mNewsTickerView, lp);
	}

	private void fillModel() {
		// The same sample entries are offered on every refill, so the demo repeats them.
		for (RSSItemEntry entry : mEntries) {
			mModel.offer(entry);
		}
	}

	private void init(Context context) {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Create view for the preference, add news ticker view in the preference view. called when the Activity framework decides that the Preference 
	 * should be displayed to the user. This method returns the View to be displayed by this Preference.
	 * @param parent The parent that this View will eventually be attached to
	 * @return The View that displays this Preference.
	 */
	@Override
	protected View onCreateView(ViewGroup parent) {

		LinearLayout widgetFrameView = new LinearLayout(getContext());
		// Each view creation starts with a fresh entry list, model and adapter; earlier ones are
		// dropped.
		mEntries = new ArrayList<RSSItemEntry>();
		mModel = new NTModel();
		mViewAdapter = new NTViewAdapter(getContext(), mModel, true);
		mModel.addDataExhaustedListener(this);
		// Unregistering first keeps a single registration when the view is created again.
		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
		mViewAdapter.setOffsetWeight(mSharedPreferences.getInt(NTDefaults.TICKER_SPEED, NTDefaults.TICKER_SPEED_DEFAULT_VALUE));

		InputStream inputStream = null;

		// Read sample feed xml file from assets directory
		try {
			inputStream = getContext().getAssets().open(RSS_SAMPLE_XML);
			RSSReader reader = new RSSReader();
			RSSFeed feed = reader.load(RSS_SAMPLE_XML, inputStream);

			// The org.mcsoxford.rss library parses the XML. Here we assume there will be no 
			// channelName and channelLink information in the RSS feed
			for (RSSItem item : feed.getItems()) {
				// The sample feed carries no channel name or link, so both are empty.
				mEntries.add(new RSSItemEntry("", item, ""));
			}

			reader.close();

			// Reached only when the sample parsed; on failure the model stays empty and the ticker
			// shows nothing.
			fillModel();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Close input stream
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
			}
		}

		// The ticker view is added even if loading the sample failed.
		addDemoView(widgetFrameView);
		return widgetFrameView;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Apply preference changes to the demo view immediately
		if (NTDefaults.TICKER_SPEED.equals(key)) {
			mViewAdapter.setOffsetWeight(sharedPreferences.getInt(key, NTDefaults.TICKER_SPEED_DEFAULT_VALUE));
		} else if (NTDefaults.TICKER_SIZE.equals(key)) {
			((View)mNewsTickerView).getLayoutParams().height = sharedPreferences.getInt(key, NTDefaults.TICKER_SIZE_DEFAULT_VALUE);
			((View)mNewsTickerView).requestLayout();
		} else if (NTDefaults.TICKER_VIEW_TYPE.equals(key)) {
			// Replaces the ticker view with one using the other renderer, keeping the same
			// adapter.
			addDemoView(null);
		} else if (NTDefaults.TICKER_STYLE.equals(key)) {
			mViewAdapter.setStyle(NTStyle.getStyle(sharedPreferences.getString(NTDefaults.TICKER_STYLE, NTDefaults.TICKER_STYLE_DEFAULT_VALUE)));
		} else if (NTDefaults.TICKER_ALPHA.equals(key)) {
			// Transparency is inverted into alpha: 0 transparency is fully opaque, default value is 0
			int transparency = sharedPreferences.getInt(key, NTDefaults.TICKER_ALPHA_DEFAULT_VALUE);
			mNewsTickerView.setTickerAlpha(255 - transparency);
		}
	}

	/**
	 * Called by the NTModel when its data runs out and fill again the model.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Refilling on exhaustion keeps the demo scrolling without end.
		if (NTModel.DATA_EXHAUSTED_PROPERTY_NAME.equals(event.getPropertyName())) {
			fillModel();
		}
	}
}
