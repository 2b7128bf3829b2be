/*
 * Shows the web settings screen and enables the manual user-agent field only when PC mode is on
 * and the chosen user-agent type is not one that UserAgent recognizes as predefined. The initial
 * state comes from both preferences at creation; afterwards only changes of the type list
 * re-evaluate it.
 */
package tb.android.linktracer.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import tb.android.linktracer.engine.UserAgent;
import tb.android.linktracerengine.R;

public class SettingsFragment extends PreferenceFragment {
	
	private EditTextPreference manualInputUserAgent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.websettings);
		
		final ListPreference pcModeType	= (ListPreference)findPreference("pc_mode_type");
		manualInputUserAgent = (EditTextPreference)findPreference("pc_mode_manual");
		
		CheckBoxPreference pcMode = ((CheckBoxPreference)findPreference("pc_mode"));
		// A null value when PC mode is off makes updateManualInputEnabled disable the field.
		Object uaValue = pcMode.isChecked() ? pcModeType.getValue() : null;
		updateManualInputEnabled(uaValue);
		
		pcModeType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				updateManualInputEnabled(newValue);
				// Returning true lets the new value be stored.
				return true;
			}
		});
	}
	
	private void updateManualInputEnabled(Object newValue) {
		// Any non-String value, including null, leaves the manual field disabled.
		if (newValue instanceof String) {
			String value = (String)newValue;
			manualInputUserAgent.setEnabled(!UserAgent.isDefinedUserAgent(value));
			
		} else {
			manualInputUserAgent.setEnabled(false);
		}
	}
}
