/*
 * Builds the settings screen from an XML resource looked up by name at run time, then fills two
 * list preferences in code. The ticker style choices come from NTStyle.getStyles, and the RSS item
 * limits come from a fixed set of numbers.
 */
package com.zennolio.newsticker.common.preference;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.zennolio.newsticker.common.NTStyle;

import java.util.ArrayList;
import java.util.List;

public class NTPreferenceActivity extends PreferenceActivity {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getIdentifier returns 0 when no xml resource named preference exists, and the screen is
		// then left empty.
		int preferenceId = getResources().getIdentifier("preference", "xml", getPackageName());
		if (preferenceId > 0) {
			addPreferencesFromResource(preferenceId);
			ListPreference tickerStylePreference = (ListPreference) findPreference(NTDefaults.TICKER_STYLE);
			if (tickerStylePreference != null) {
				List<NTStyle> styles = NTStyle.getStyles();
				String[] entryValues = new String[styles.size()];
				for (int i = 0; i < entryValues.length; i++) {
					entryValues[i] = styles.get(i).getName();
				}
				tickerStylePreference.setEntryValues(entryValues);
				// Each style name serves as both the stored value and the shown label.
				tickerStylePreference.setEntries(entryValues);
			}
			ListPreference rssItemsLimitPreference = (ListPreference) findPreference(NTDefaults.RSS_ITEMS_LIMIT);
			if (rssItemsLimitPreference != null) {
				// Values are stored as strings, matching RSS_ITEMS_LIMIT_DEFAULT_VALUE of "0".
				List<Integer> values = new ArrayList<Integer>();
				values.add(0);
				values.add(1);
				values.add(2);
				values.add(3);
				values.add(5);
				values.add(10);
				values.add(15);
				values.add(20);
				values.add(30);
				values.add(45);
				values.add(60);
				values.add(80);
				values.add(100);
				String[] entryValues = new String[values.size()];
				String[] entries = new String[values.size()];
				for (int i = 0; i < entryValues.length; i++) {
					entryValues[i] = String.valueOf(values.get(i));
					// Value 0 is shown as unlimited; every other entry shows its own number, e.g.
					// index 5 stores and shows "10".
					if (i == 0) {
						entries[i] = "unlimited";
					} else {
						entries[i] = entryValues[i];
					}
				}
				rssItemsLimitPreference.setEntryValues(entryValues);
				rssItemsLimitPreference.setEntries(entries);
			}
		}
	}
}
