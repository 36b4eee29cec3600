package com.brariza.support.puapp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the preferences data_url (the server's address, ending in "/") and user_id.
 */
public class activity_settings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
