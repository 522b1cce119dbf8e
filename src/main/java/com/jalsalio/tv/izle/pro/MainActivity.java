/*
 * Shows the main screen of a channel browser: category tabs that hold channel grids, banner and
 * interstitial ads, an announcement bar, a counter page in a WebView and a top menu. Settings read
 * from the "adpref" preferences decide category titles, icons and visibility, ad unit ids, links
 * and which device checks run. initAll sets things up in a fixed order, because the category list
 * it builds first is used later by the tabs and the channel loader. Each visible category's
 * channels are fetched by POST, then shown in that category's grid and added to one combined list
 * that the search screen receives. Opening a channel hands the channel map and the session key to
 * ChannelLauncher.
 */
package com.jalsalio.tv.izle.pro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalsalio.tv.izle.pro.Utils.ChannelLauncher;
import com.jalsalio.tv.izle.pro.Utils.CommonUtils;
import com.jalsalio.tv.izle.pro.Utils.EmulatorDetector;
import com.jalsalio.tv.izle.pro.Utils.HarmfulAppsDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the state shared by the setup methods: the category list, the combined channel list, the
 * session key, the ad timer and the channel requester.
 */
public class MainActivity extends AppCompatActivity {
	private LinearLayout l_web;
	private TextView tx_duyuru;
	private SharedPreferences adpref;
	/**
	 * Stays empty until initializeSessionKey runs. It is passed to ChannelLauncher when a channel
	 * opens and to SearchActivity as an extra.
	 */
	private String sessionKey = "";
	/**
	 * Holds the channels of every visible category whose response has arrived so far.
	 * initializeChannels clears it, so a refresh does not add the same channels twice.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<>();
	
	// Override onCreate with our startup code
	@Override
	protected void onCreate(Bundle state) {
		// Pass the state to our parent.
		super.onCreate(state);
		setContentView(R.layout.main);
		findViewsAll();
		initAll();
		// Subscribes this install to a Firebase Cloud Messaging topic so that push messages sent
		// to that topic reach it.
		FirebaseMessaging.getInstance().subscribeToTopic("alll");
	}
	
	private void findViewsAll() {
		l_web = (LinearLayout) findViewById(R.id.l_web);
		tx_duyuru = (TextView) findViewById(R.id.tx_duyuru);
		// Most initializers read their settings from this preferences file, so it must be assigned
		// before initAll runs.
		adpref = getSharedPreferences("adpref", Context.MODE_PRIVATE);
	}
	
	private void initAll() {
		// initializeCategories must run before initializeTabs and initializeChannels, because both
		// of those loop over the categories field it fills.
		initializeMenus();
		initializeCategories();
		initializeTabs();
		initializeSessionKey();
		initializeAds();
		initializeAnnouncement();
		initializeWebView();
		initializeAdClock();
		initializeChannels();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initializeWebView() {
		WebView webView = (WebView) findViewById(R.id.webview1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			// lets http content load inside https pages
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		// Sets a client that sends the counter page's own links back through loadUrl, so they open
		// inside this WebView.
		webView.setWebViewClient(new CounterWebViewClient(webView));
		webView.loadUrl("file:///android_asset/sayac.html");
	}
	
	private class CounterWebViewClient extends WebViewClient {
		private WebView webView;
		
		public CounterWebViewClient(WebView webView) {
			this.webView = webView;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after calling loadUrl tells the WebView that this navigation is
			// already handled. Returning false lets the WebView load any other URL itself.
			if (url.contains("sayac.html")) {
				webView.loadUrl(url);
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Created only when the forced ad is allowed, so it can be null when onDestroy runs.
	 */
	private Timer adTimer;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the forced ad opens only over this screen
		if (adTimer != null) {
			adTimer.cancel();
		}
	}
	
	@SuppressLint("ApplySharedPref")
	private void initializeAdClock() {
		// i is the delay in seconds before the forced ad opens, and i2 is the minimum gap since
		// the last click, compared with the value CommonUtils.getDateDifference returns.
		int i = Integer.valueOf(adpref.getString("reklamlaGirisSaati", ""));
		int i2 = Integer.valueOf(adpref.getString("reklamlaGirisSaati2", ""));
		Date date = new Date();
		long lastClick = adpref.getLong("lastClick", 0);
		boolean allow = true;
		// A stored time of 0 means no click has been recorded yet. In that case the ad is allowed
		// and the "ignore" flag is left as it was.
		if (lastClick != 0) {
			Date lastClickTime = new Date(lastClick);
			int difference = CommonUtils.getDateDifference(date, lastClickTime);
			if (difference < i2) {
				allow = false;
			}
			// Stores "ignore" as true exactly when the gap since the last click is still under i2.
			// commit writes the value at once, before any other screen reads it.
			adpref.edit().putBoolean("ignore", !allow).commit();
		}
		if (adpref.getString("reklamlaGiris", "").equals("true") && allow) {
			adTimer = new Timer();
			// TimerTask runs on the timer's background thread, so the activity is started from the
			// UI thread. For example, a stored value of "5" gives 5 × 1000 = 5000 ms.
			adTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, ForcedAdActivity.class);
							startActivity(intent);
						}
					});
				}
			}, i * 1000);
		}
	}
	
	private ArrayList<Category> categories;
	
	private void initializeMenus() {
		ImageView overflowButton = (ImageView) findViewById(R.id.fakeOverflow);
		overflowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final PopupMenu popup = new PopupMenu(MainActivity.this, overflowButton);
				final Menu menu = popup.getMenu();
				
				// Menu items are matched by their title string in the switch below. A title here
				// must equal its case label exactly, or a tap on it falls through and returns
				// false.
				menu.add("Yenile");
				menu.add("Uygulamam\u0131z\u0131 Payla\u015f")
				;
				menu.add("Telegram Grubumuz");
				menu.add("Instagram Sayfam\u0131z");
				menu.add("Hakk\u0131m\u0131zda");
				
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getTitle().toString()) {
							case "Yenile":
								Toast.makeText(getApplicationContext(), "Yenileniyor..", Toast.LENGTH_SHORT).show();
								// Refreshing builds a new requester and fetches every visible
								// category again, in place of the channels loaded before.
								initializeChannels();
								return true;
							case "Uygulamam\u0131z\u0131 Payla\u015f":
								shareText(adpref.getString("biziOnerin", ""), getString(R.string.share_app));
								return true;

							case "Telegram Grubumuz":
								// Opens whatever link is stored under "telegramLink" with an
								// ACTION_VIEW intent, and Instagram works the same way with its
								// own key.
								startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(adpref.getString("telegramLink", ""))));
								return true;
							case "Instagram Sayfam\u0131z":
								startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(adpref.getString("instagramLink", ""))));
								return true;
							case "Hakk\u0131m\u0131zda":
								startActivity(new Intent().setClass(MainActivity.this, InfoActivity.class));
								return true;
						}
						return false;
					}
				});
				popup.show();
			}
		});
		
		ImageView searchButton = (ImageView) findViewById(R.id.fakeSearch);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// Stores the combined channel list as JSON with a synchronous commit before
				// SearchActivity starts. The search screen therefore sees only the categories
				// whose responses had arrived when the button was tapped.
				adpref.edit().putString("searchData", new com.google.gson.Gson().toJson(data)).commit();
				intent.putExtra("sessionKey", sessionKey);
				intent.setClass(MainActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void shareText(String data, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, data);
		startActivity(Intent.createChooser(intent, title));
	}
	
	@SuppressLint("ApplySharedPref")
	private void initializeAds() {
		LinearLayout banner = (LinearLayout) findViewById(R.id.adContainer);
		final AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(adpref.getString("banner", ""));
		banner.addView(adView);
		// The banner stays hidden until the listener below reports that an ad has loaded, so no
		// empty box takes up space.
		adView.setVisibility(View.GONE);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (adView.getVisibility() == View.GONE) {
					adView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		final InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext());
		// The interstitial is shown as soon as it finishes loading, with no user action in
		// between.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitialAd.show();
			}
		});
		interstitialAd.setAdUnitId(adpref.getString("gecis", ""));
		// Adds the id stored under "testID" as a test device to the interstitial request. The
		// banner request does not do this.
		AdRequest interRequest = new AdRequest.Builder().addTestDevice(adpref.getString("testID", "")).build();
		interstitialAd.loadAd(interRequest);
	}
	
	private void showErrorDialog(String message) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		dialog.setTitle(getString(R.string.error));
		dialog.setMessage(message);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// The dialog cannot be cancelled, so the only way out is OK, which finishes the activity.
		dialog.setCancelable(false);
		final AlertDialog alert = dialog.create();
		// Recolours the button in onShow because AlertDialog creates its buttons only when it is
		// shown, and getButton returns null before that.
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(CommonUtils.dialogButtonColor);
			}
		});
		alert.show();
	}

	/**
	 * Each page shows one visible category's layout. Page position i matches the i-th visible
	 * category, not category index i.
	 */
	private class CategoryPagerAdapter extends PagerAdapter {
		ArrayList<TabItem> tabs;
		
		CategoryPagerAdapter(ArrayList<TabItem> tabs) {
			this.tabs = tabs;
		}

		@Override
		public int getCount() {
			return tabs.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return tabs.get(position).title;
		}
		
		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no page state across configuration changes.
			return null;
		}
	
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.empty, null);
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.linear1);
			// A view can have only one parent. If a category layout is still attached to its old
			// wrapper, which may now sit in the trash container, it must be detached first, or
			// addView would throw.
			ViewGroup parent = (ViewGroup)tabs.get(position).view.getParent();
			if (parent != null) {
				parent.removeView(tabs.get(position).view);
			}
			layout.addView(tabs.get(position).view);
			// The wrapper view is returned as the page key, which is why isViewFromObject compares
			// a view with the object directly.
			container.addView(view, 0);
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View)object;
			container.removeView(view);
			// Moves the removed page into the "trash" layout instead of dropping it, so the
			// category layout stays attached there until instantiateItem takes it back.
			LinearLayout trash = (LinearLayout)findViewById(R.id.trash);
			trash.addView(view);
		}
	}
	
	private void initializeAnnouncement() {
		// The announcement bar appears only when "duyuruAcik" is the string "true". setSelected is
		// called on the text view, which a marquee text view needs in order to scroll.
		if (adpref.getString("duyuruAcik", "false").equals("true")) {
			tx_duyuru.setText(adpref.getString("duyuru", ""));
			tx_duyuru.setSelected(true);
			l_web.setVisibility(View.VISIBLE);
		} else {
			l_web.setVisibility(View.GONE);
		}
	}
	
	private void initializeCategories() {
		LinearLayout kanal1 = (LinearLayout)findViewById(R.id.layout1);
		LinearLayout kanal2 = (LinearLayout)findViewById(R.id.layout2);
		LinearLayout kanal3 = (LinearLayout)findViewById(R.id.layout3);
		LinearLayout kanal4 = (LinearLayout)findViewById(R.id.layout4);
		LinearLayout kanal5 = (LinearLayout)findViewById(R.id.layout5);
		LinearLayout kanal6 = (LinearLayout)findViewById(R.id.layout6);
		LinearLayout kanal7 = (LinearLayout)findViewById(R.id.layout7);
		LinearLayout kanal8 = (LinearLayout)findViewById(R.id.layout8);
		LinearLayout kanal9 = (LinearLayout)findViewById(R.id.layout9);
		LinearLayout kanal10 = (LinearLayout)findViewById(R.id.layout10);

		GridView kategori1 = (GridView)findViewById(R.id.listview1);
		GridView kategori2 = (GridView)findViewById(R.id.listview2);
		GridView kategori3 = (GridView)findViewById(R.id.listview3);
		GridView kategori4 = (GridView)findViewById(R.id.listview4);
		GridView kategori5 = (GridView)findViewById(R.id.listview5);
		GridView kategori6 = (GridView)findViewById(R.id.listview6);
		GridView kategori7 = (GridView)findViewById(R.id.listview7);
		GridView kategori8 = (GridView)findViewById(R.id.listview8);
		GridView kategori9 = (GridView)findViewById(R.id.listview9);
		GridView kategori10 = (GridView)findViewById(R.id.listview10);
		
		// Ten categories are defined, each tied to fixed layout and grid ids. The first six start
		// visible and the last four start hidden.
		categories = new ArrayList<>();
		categories.add(new Category("Spor", "Spor", "", kanal1, kategori1));
		categories.add(new Category("Ulusal", "Ulusal", "", kanal2, kategori2));
		categories.add(new Category("Belgesel", "Belgesel", "", kanal3, kategori3));
		categories.add(new Category("Sinema", "Sinema", "", kanal4, kategori4));
		categories.add(new Category("Dizi", "Dizi", "", kanal5, kategori5));
		categories.add(new Category("Di\u011fer", "Diger", "", kanal6, kategori6));
		categories.add(new Category("Di\u011fer2", "Diger2", "", kanal7, kategori7, false));
		categories.add(new Category("Di\u011fer3", "Diger3", "", kanal8, kategori8, false));
		categories.add(new Category("Di\u011fer4", "Diger4", "", kanal9, kategori9, false));
		categories.add(new Category("Di\u011fer5", "Diger5", "", kanal10, kategori10, false));

		String data = adpref.getString("kategoriler", "[]");
		ArrayList<HashMap<String, Object>> map = new com.google.gson.Gson().fromJson(data.trim(), new com.google.gson.reflect.TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		// Overrides apply only when the stored JSON list has exactly as many entries as
		// categories, matched by position. A list of 9 entries, for example, is ignored and every
		// default is kept.
		if (map.size() == categories.size()) {
			for (int i = 0; i < map.size(); i++) {
				HashMap<String, Object> currentItem = map.get(i);
				String newTitle = currentItem.containsKey("title") ? map.get(i).get("title").toString() : categories.get(i).title;
				String newIconUrl = currentItem.containsKey("icon") ? map.get(i).get("icon").toString() : categories.get(i).iconUrl;
				// A missing key keeps the default. Visibility counts as true only when its value
				// prints as "true", which covers both a JSON boolean and the string.
				boolean listVisibility = currentItem.containsKey("visibility") ? map.get(i).get("visibility").toString().equals("true") : categories.get(i).visible;
				categories.get(i).title = newTitle;
				categories.get(i).iconUrl = newIconUrl;
				categories.get(i).visible = listVisibility;
			}
		}
	}
	
	private void initializeTabs() {
		ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
		ArrayList<TabItem> tabs = new ArrayList<>();
		// Only visible categories become tabs, and they keep their list order. Category keys stay
		// fixed, and only titles, icons and visibility change.
		for (Category category : categories) {
			if (category.visible) {
				tabs.add(category.toTabItem());
			}
		}
	    viewPager.setAdapter(new CategoryPagerAdapter(tabs));
	    viewPager.setCurrentItem(0);
	    final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
	    tabLayout.setupWithViewPager(viewPager);
	    // With exactly one visible category, the tab strip is hidden and only the pager shows.
	    tabLayout.setVisibility(tabs.size() == 1 ? View.GONE : View.VISIBLE);
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			final int index = i;
			// Tab icons load asynchronously. Each callback looks up its tab again by its captured
			// index and does nothing if the tab no longer exists.
			Glide.with(this).asBitmap().load(Uri.parse(tabs.get(index).iconUrl)).into(new SimpleTarget<Bitmap>() { 
				@Override
				public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
					BitmapDrawable drawable = new BitmapDrawable(getApplicationContext().getResources(), resource);
					TabLayout.Tab tab = tabLayout.getTabAt(index);
					if (tab != null) {
						tab.setIcon(drawable);
					}
				}
			});
			// Walks the TabLayout's child views to turn off all-caps titles. It takes the first
			// child as the row of tab views and each tab view's second child as its title text.
			TextView tabTextView = (TextView) ((LinearLayout)((LinearLayout)tabLayout.getChildAt(0)).getChildAt(index)).getChildAt(1);
			tabTextView.setAllCaps(false);
		}
	}

	private static class TabItem {
		String title;
		LinearLayout view;
		String iconUrl;

		public TabItem(String title, LinearLayout view, String iconUrl) {
			this.title = title;
			this.view = view;
			this.iconUrl = iconUrl;
		}
	}
	
	/**
	 * Binds a category key, which is sent to the server and used as the request tag, to its layout
	 * and grid. The title, icon and visibility can be overridden at startup.
	 */
	private static class Category {
		String title;
		String key;
		LinearLayout layout;
		GridView gridView;
		String iconUrl;
		boolean visible = true;
		
		Category(String title, String key, String iconUrl, LinearLayout layout, GridView gridView) {
			this.title = title;
			this.key = key;
			this.iconUrl = iconUrl;
			this.layout = layout;
			this.gridView = gridView;
			setupGrid();
		}
		
		Category(String title, String key, String iconUrl, LinearLayout layout, GridView gridView, boolean visible) {
			this.title = title;
			this.key = key;
			this.iconUrl = iconUrl;
			this.layout = layout;
			this.gridView = gridView;
			this.visible = visible;
			setupGrid();
		}

		private void setupGrid() {
			this.gridView.setVerticalScrollBarEnabled(false);
			this.gridView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean consumed = false;
					// Lets a remote control's center or Enter key open a channel. With nothing
					// selected it selects the first item, and with an empty grid it returns false
					// so the key event passes on.
					if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
						if (gridView.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
							if (gridView.getCount() > 0) {
								gridView.setSelection(0);
							}
							else {
								return false;
							}
						}
						// Builds a fresh item view for the selected position. Because
						// ChannelAdapter.getView attaches the click listener that opens the
						// channel, callOnClick opens the selected one.
						View view = gridView.getAdapter().getView(gridView.getSelectedItemPosition(), null, null);
						view.callOnClick();
						consumed = true;
					}
					return consumed;
				}
			});
			this.gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					((ChannelAdapter)gridView.getAdapter()).setSelectedIndex(arg2);
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
		}
		
		TabItem toTabItem() {
			return new TabItem(this.title, this.layout, this.iconUrl);
		}
	}

	private HTTPRequester channelLoader;
	
	private void initializeChannels() {
		// Creates a new requester on each call, so a refresh does not reuse the previous one.
		// Every visible category is then requested, with its key as the tag.
		channelLoader = new HTTPRequester(this);
		data.clear();
		for (Category category : categories) {
			if (category.visible) {
				getChannels(category.key);
			}
		}
	}
	
	private void getChannels(final String category) {
		HashMap<String, Object> getChannelsData = new HashMap<>();
		getChannelsData.put("category", category);
		getChannelsData.put("c_no", CommonUtils.getClientNumber(getApplicationContext()));
		// The parameters are set on the shared requester just before each request is started, so
		// each request carries its own category.
		channelLoader.setParams(getChannelsData, HTTPRequester.FORM_BODY);
		channelLoader.startRequest("POST", CommonUtils.baseUrl + "get_channels.php", category, new HTTPRequester.ResponseListener() {
			@Override
			public void onResponse(String tag, String json) {
				List<String> categoryNames = new ArrayList<>();
				List<GridView> categoryGridViews = new ArrayList<>();
				for (Category category : categories) {
					categoryNames.add(category.key);
					categoryGridViews.add(category.gridView);
				}
				ArrayList<HashMap<String, Object>> channelList = new com.google.gson.Gson().fromJson(json.trim(), new com.google.gson.reflect.TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
				// Maps the response back to its category by matching the tag against every
				// category key. An unknown tag or a null parsed list is ignored.
				int index = categoryNames.indexOf(tag);
				if (index != -1 && channelList != null) {
					data.addAll(channelList);
					GridView categoryGridView = categoryGridViews.get(index);
					// Each response replaces that grid's adapter, which drops any selection
					// highlight from before.
					ChannelAdapter adapter2 = new ChannelAdapter(channelList);
					categoryGridView.setAdapter(adapter2);
				}
			}
			@Override
			public void onError(String tag, String json) {
				Toast.makeText(getApplicationContext(), "Kanallar y\u00fcklenemedi", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation first. The positive button runs the normal back handling, and
		// the negative button just closes the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		dialog.setTitle("Uyar\u0131");
		dialog.setMessage("\u00c7\u0131kmak istedi\u011finize emin misiniz?");
		dialog.setPositiveButton("\u00c7IK", new DialogInterface.OnClickListener() {					
		    @Override
		    public void onClick(DialogInterface dialog, int which) {								    
		        MainActivity.super.onBackPressed();
		    }
		});
		dialog.setNegativeButton("\u0130PTAL", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	
		    }
		});
		final AlertDialog alert = dialog.create();
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(CommonUtils.dialogButtonColor);
				alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(CommonUtils.dialogButtonColor);
			}
		});
		alert.show();
	}
	
	public class ChannelAdapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> channels;
		/**
		 * -1 means no item is highlighted. onItemSelected updates this value and setSelectedIndex
		 * then redraws the grid.
		 */
		int selectedIndex = -1;

		public ChannelAdapter(ArrayList<HashMap<String, Object>> channels) {
			this.channels = channels;
		}

		public HashMap<String, Object> getChannel(int position) {
			return channels.get(position);
		}
		
		public void setSelectedIndex(int index) {
			selectedIndex = index;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public Object getItem(int position) {
			return getChannel(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_item, null);
			}
			// The click listener is set again on every call, so a reused view opens the channel
			// now at this position, not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ChannelLauncher.open(MainActivity.this, channels.get(position), sessionKey);
				}
			});
			final LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.linear1);
			layout.setOnHoverListener(new View.OnHoverListener() {
				@Override
				public boolean onHover(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_HOVER_ENTER:
							layout.setBackgroundResource(R.drawable.grid_bg_2);
							break;
						case MotionEvent.ACTION_HOVER_EXIT:
							layout.setBackgroundResource(R.drawable.grid_bg);
							break;
					}
					return false;
				}
			});
			ImageView logo = (ImageView) convertView.findViewById(R.id.imageview1);
			TextView channelName = (TextView) convertView.findViewById(R.id.textview1);
			// The channel name comes from the "b" field and the logo URL from the "d" field, and
			// each passes through CommonUtils.decode first.
			channelName.setText(CommonUtils.decode(channels.get(position).get("b").toString()));
			Glide.with(getApplicationContext()).load(Uri.parse(CommonUtils.decode(channels.get(position).get("d").toString()))).into(logo);
			// When animations are on, the scale animation runs on every getView call, including
			// the redraws that setSelectedIndex causes.
			if (CommonUtils.animationsEnabled) {
				Animation animation1 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.animation_scale);
				animation1.setDuration(500);
				layout.startAnimation(animation1);
			}
			// The background is set last so that it matches the current selection, whatever a
			// hover event set before.
			layout.setBackgroundResource(selectedIndex == position ? R.drawable.grid_bg_2 : R.drawable.grid_bg);
			return convertView;
		}
	}

	// Builds the key that is handed over when a channel is opened
	private void initializeSessionKey() {
		// Unwraps a fixed string, then decodes it six times in all: once here and five times in
		// the loop. The key is that result with its own first seven characters appended, so a
		// result of length n gives a key of length n + 7.
		String encText = CommonUtils.decode(CommonUtils.unwrap("Vm1wR2IyUXhUWGhYV0d4VFlteEtWMWxyWkRSV1ZteHpZVWM1YVUxV1NsbGFWVnAzVkd4V1ZVMUVhejA9"));
		for (int i = 0; i < 5; i++) {
			encText = CommonUtils.decode(encText);
		}
		sessionKey = encText.concat(encText.substring(0, 7));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, and at most one check fires, in this order: VPN, then harmful
		// apps, then emulator. A VPN blocks the screen only when "checkVPN" is also "true".
		if (CommonUtils.isVpnActive() && adpref.getString("checkVPN", "false").equals("true")) {
			showErrorDialog(getString(R.string.vpn));
		}
		else if (adpref.getString("checkHarmfulApps", "").equals("true")) {
			HarmfulAppsDialog harmfulAppsDialog = new HarmfulAppsDialog(MainActivity.this);
			harmfulAppsDialog.setTitle(getString(R.string.error));
			harmfulAppsDialog.setMessage(getString(R.string.harmful_apps_dialog));
			// The stored package list is comma-separated, and each part is passed to the dialog as
			// one package name.
			harmfulAppsDialog.setPackages(adpref.getString("harmfulApps", "").split(","));
			harmfulAppsDialog.show();
		}
		else if (adpref.getString("checkkEmulator", "").equals("true")) {
			// The emulator result can arrive off the UI thread, so the error dialog is posted to
			// the UI thread before it is shown.
			EmulatorDetector.with(MainActivity.this).detect(new EmulatorDetector.EmulatorCallback() {
				@Override
				public void onResult(boolean isEmulator) {
					if (isEmulator) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showErrorDialog(getString(R.string.emulator));
							}
						});
					}
				}
			});
		}
	}
}
