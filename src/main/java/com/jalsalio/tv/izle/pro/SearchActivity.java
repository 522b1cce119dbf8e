/*
 * Reads the channel list that an earlier screen saved as JSON under searchData in adpref and shows
 * it in a grid. On every keystroke it keeps the channels whose Base64-decoded name contains the
 * query, ignoring case. results is the adapter's only data, and search refills it before
 * notifying, so the grid always matches the last query. A tap passes the channel record and the
 * sessionKey extra to ChannelLauncher.
 */
package com.jalsalio.tv.izle.pro;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsalio.tv.izle.pro.Utils.ChannelLauncher;
import com.jalsalio.tv.izle.pro.Utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

// Finds the loaded channels by name and opens the one tapped.
public class SearchActivity extends AppCompatActivity {
	private ArrayList<HashMap<String, Object>> channels;
	/**
	 * Holds the same map objects as channels, not copies. Each search clears and refills it.
	 */
	private final ArrayList<HashMap<String, Object>> results = new ArrayList<>();
	private String sessionKey;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		sessionKey = getIntent().getStringExtra("sessionKey");
		// When nothing is saved, the value falls back to an empty JSON array, so the grid starts
		// empty instead of failing.
		String data = getSharedPreferences("adpref", Context.MODE_PRIVATE).getString("searchData", "[]");
		channels = new Gson().fromJson(data, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		adapter = new ResultAdapter();
		((GridView) findViewById(R.id.gridview1)).setAdapter(adapter);
		((EditText) findViewById(R.id.edittext1)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString());
			}
		});
		// An empty needle is contained in every name, so the first pass lists all channels.
		search("");
	}

	private void search(String query) {
		results.clear();
		String needle = query.toLowerCase(Locale.ROOT);
		for (HashMap<String, Object> channel : channels) {
			if (nameOf(channel).toLowerCase(Locale.ROOT).contains(needle)) {
				results.add(channel);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private static String nameOf(HashMap<String, Object> channel) {
		// Key b holds the Base64 name. A record without b fails here with a NullPointerException.
		return CommonUtils.decode(channel.get("b").toString());
	}

	private class ResultAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled tile is reused when the grid offers one. The text, image and click
				// listener below are reset for every position, so a reused tile shows no leftover
				// data.
				convertView = getLayoutInflater().inflate(R.layout.grid_item, parent, false);
			}
			final HashMap<String, Object> channel = results.get(position);
			((TextView) convertView.findViewById(R.id.textview1)).setText(nameOf(channel));
			// Key d holds the Base64 logo URL. Glide is bound to the application context here, so
			// the load follows the application's lifecycle rather than this activity's.
			Glide.with(getApplicationContext()).load(Uri.parse(CommonUtils.decode(channel.get("d").toString()))).into((ImageView) convertView.findViewById(R.id.imageview1));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelLauncher.open(SearchActivity.this, channel, sessionKey);
				}
			});
			return convertView;
		}
	}
}
