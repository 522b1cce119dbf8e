/*
 * Fetches get_settings.php from CommonUtils.baseUrl and expects a flat JSON object of string
 * values. It writes every pair into adpref and then starts MainActivity. On a network or HTTP
 * error it shows a toast and closes without opening anything.
 */
package com.jalsalio.tv.izle.pro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsalio.tv.izle.pro.Utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

// The launcher: loads the settings from the backend into adpref, then opens the main screen.
public class SplashActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new HTTPRequester(this).startRequest("GET", CommonUtils.baseUrl + "get_settings.php", "settings", new HTTPRequester.ResponseListener() {
			@SuppressLint("ApplySharedPref")
			@Override
			public void onResponse(String tag, String json) {
				// trim removes surrounding whitespace before parsing. This runs on the UI thread,
				// so a reply that is not a JSON object throws there.
				HashMap<String, String> settings = new Gson().fromJson(json.trim(), new TypeToken<HashMap<String, String>>(){}.getType());
				SharedPreferences.Editor editor = getSharedPreferences("adpref", Context.MODE_PRIVATE).edit();
				for (Map.Entry<String, String> setting : settings.entrySet()) {
					editor.putString(setting.getKey(), setting.getValue());
				}
				// commit, not apply, so the settings are written before MainActivity starts and
				// reads them.
				editor.commit();
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}

			@Override
			public void onError(String tag, String message) {
				Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
}
