/*
 * Plays a stream link passed in the launching intent with ExoPlayer and closes itself on errors or
 * when it leaves the screen. onCreate loads the "adpref" preferences and the views, then loadLink
 * counts this open toward an interstitial ad and works out the final url in one of three ways. It
 * can read the url from a web page through a js alert (a "janjua:" link), build it by appending
 * the body of an HTTP GET to the link (a "linkpart" extra), or use the link as it is; every path
 * ends in playVideo. playVideo builds an HTTP data source with the chosen user agent and headers,
 * then picks a DASH, progressive or looping HLS source. Failures show the channel-closed layout,
 * which may relaunch this activity once with the "link2" extra. onResume can also end the activity
 * through an error dialog when preference-enabled VPN, harmful-app or emulator checks match.
 */
package com.jalsalio.tv.izle.pro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsalio.tv.izle.pro.Utils.CommonUtils;
import com.jalsalio.tv.izle.pro.Utils.EmulatorDetector;
import com.jalsalio.tv.izle.pro.Utils.HarmfulAppsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoPlayerActivity extends AppCompatActivity {

	private PlayerView playerView;
	private SimpleExoPlayer player;
	private ProgressBar progressBar;
	private InterstitialAd interstitialAd;
	private SharedPreferences prefs;

	/**
	 * Link from the intent with its "izlemac:" or "janjua:" prefix removed; for "linkpart" links
	 * it is the base that the fetched text is appended to.
	 */
	private String linkUrl = "";
	/**
	 * Makes showChannelClosed relaunch with "link2" at most once per instance, even if several
	 * failures report in.
	 */
	private boolean redirected = false;
	private LinearLayout channelClosedLayout;
	private LinearLayout videoContainer;
	private LinearLayout progressBarContainer;
	/**
	 * Empty means playVideo falls back to the app's default user agent from Util.getUserAgent; it
	 * is set from a "User-Agent" entry in the headers extra or by the izlemac header set.
	 */
	private String userAgent = "";
	/**
	 * Set when the link starts with "izlemac:"; playVideo then replaces any headers from the
	 * intent with a fixed set.
	 */
	private boolean useIzlemacHeaders = false;
	/**
	 * Cleared in onStop and set again in onStart; playWhenStarted drops urls a page reports while
	 * it is false.
	 */
	private boolean started = true;

	/**
	 * Request headers parsed by Gson from the "headers" extra, or the izlemac set. Values are
	 * Objects and go through toString, so a JSON number such as 1 is sent as "1.0", because Gson
	 * reads untyped numbers as Double.
	 */
	HashMap<String, Object> headers;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.video_player);

		initViews();
		loadLink();
		
		// Keeps the display on for the whole time this activity's window is shown, not only while
		// playing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (playerView != null) {
			playerView.onPause();
		}
		if (player != null) {
			player.setPlayWhenReady(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= 19 ? 5894 : 1798);
		if (playerView != null) {
			playerView.onResume();
		}
		if (player != null) {
			player.setPlayWhenReady(true);
		}
		
		// Only the first matching check runs. Each check is on only when its preference string is
		// exactly "true"; a missing key reads as "false" or "" and turns it off.
		if (CommonUtils.isVpnActive() && prefs.getString("checkVPN", "false").equals("true")) {
			showErrorDialog(getString(R.string.vpn));
			
		} else if (prefs.getString("checkHarmfulApps", "").equals("true")) {
			HarmfulAppsDialog dialog = new HarmfulAppsDialog(this);
			dialog.setTitle(getString(R.string.error));
			dialog.setMessage(getString(R.string.harmful_apps_dialog));
			dialog.setPackages(prefs.getString("harmfulApps","").split(","));
			dialog.show();
			
		} else if (prefs.getString("checkkEmulator", "").equals("true")) {
			EmulatorDetector.with(this).detect(new EmulatorDetector.EmulatorCallback() {
				
				@Override
				public void onResult(boolean isEmulator) {
					if (isEmulator) {
						// showErrorDialog builds and shows a dialog, so the result is posted
						// through runOnUiThread instead of running on the callback's thread.
						runOnUiThread(new Runnable() {
							public void run() {
								showErrorDialog(getString(R.string.emulator));
							}
						});
					}
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		started = true;
		if (playerView != null) {
			playerView.onResume();
		}
		if (player != null) {
			player.setPlayWhenReady(true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Once a player exists, leaving the screen stops playback and finishes the activity.
		// Before that the activity stays, but started stays false, so a url a page reports later
		// is not played.
		started = false;
		if (playerView != null) {
			playerView.onPause();
		}
		if (player != null) {
			player.setPlayWhenReady(false);
			player.stop();
			finish();
		}
	}

	/**
	 * Wraps the script in an immediately invoked function and runs it in the page currently loaded
	 * in the WebView through a javascript: url.
	 */
	private void runJavaScript(WebView webView, String javaScript) {
		webView.loadUrl("javascript:(function() {" + javaScript + "})();");
	}

	/**
	 * The dialog cannot be cancelled, so its only way out is OK, which finishes the activity. The
	 * button colour is set in onShow because the button exists only once the dialog is shown.
	 */
	private void showErrorDialog(String errorMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setTitle(getString(R.string.error));

		builder.setMessage(errorMsg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();			
			}
		});

		builder.setCancelable(false);
		
		final AlertDialog alertDialog = builder.create();
		
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(CommonUtils.dialogButtonColor);
			}
		});
		
		alertDialog.show();
	}

	/**
	 * Builds a fresh player for url. An empty or null linkType guesses the format from the url;
	 * "mp4", "m3u8" and "mpd" choose it directly. The progress bar shows while buffering, and a
	 * playback error shows the channel-closed layout.
	 */
	private void playVideo(String url, String linkType) {

		progressBar = findViewById(R.id.progressBar);

		Uri videoUri = null;
		
		try {
			videoUri = Uri.parse(url);
		} catch (Exception e) {
			showChannelClosed();
		}
			

		playerView = findViewById(R.id.player_view);
		// a page may report its url again; the player it replaces is released
		if (player != null) {
			player.release();
			player = null;
		}
		DefaultTrackSelector trackSelector = new DefaultTrackSelector();

		// Referer and Origin both take the "izlemacReferer" preference, and userAgent gets the
		// same browser string so the data source factory sends it as its user agent too.
		if (useIzlemacHeaders) {
			headers = new HashMap<String, Object>();
			headers.put("Referer", prefs.getString("izlemacReferer", ""));
			headers.put("Origin", prefs.getString("izlemacReferer", ""));
			headers.put("Accept", "*/*");
			headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:74.0) Gecko/20100101 Firefox/74.0");
			userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:74.0) Gecko/20100101 Firefox/74.0";
		}

		DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent.equals("") ? Util.getUserAgent(this, getString(R.string.app_name)) : userAgent);
		// Each header becomes a default request property, so it is sent with every request this
		// factory's data sources make, including playlist, manifest and segment requests.
		if (headers != null) {
			ArrayList<String> keyStringArray = new ArrayList<>();
			CommonUtils.collectKeys(headers, keyStringArray);
			for (int i=0; i<keyStringArray.size(); i++) {
				httpDataSourceFactory.getDefaultRequestProperties().set(keyStringArray.get(i), headers.get(keyStringArray.get(i)).toString());
			}
		}
		
		// Buffer settings in milliseconds: keep at least 30720 and at most 65536 buffered, and
		// start or resume playback after 1024 has loaded, both at first start and after a
		// rebuffer.
		DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(30720, 65536, 1024, 1024).createDefaultLoadControl();

		MediaSource mediaSource;
		// an empty link type means the format is guessed from the url
		if (linkType == null || linkType.equals("")) {
			// ".mpd" is tested before ".mp4", so a url containing both plays as DASH;
			// "live/index.m3u8" or any url with neither falls through to HLS.
			if (url.contains(".mpd")) {
				DefaultDashChunkSource.Factory dash = new DefaultDashChunkSource.Factory(httpDataSourceFactory);
				DashMediaSource dashMediaSource = new DashMediaSource.Factory(dash, httpDataSourceFactory).createMediaSource(videoUri);
				// Only the DASH paths swap in an adaptive track selector; the other formats keep
				// the default selector created above.
				trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
				player  = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
				playerView.setPlayer(player);
				player.prepare(dashMediaSource);
			} else if (url.contains(".mp4")) {
				DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
				mediaSource = new ProgressiveMediaSource.Factory(httpDataSourceFactory, extractorsFactory).createMediaSource(videoUri);
				player  = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
				playerView.setPlayer(player);
				player.prepare(mediaSource);
			} else {
				// Chunkless preparation lets HLS prepare from the playlist alone, without
				// downloading media chunks first, and the looping wrapper starts the stream over
				// when it ends.
				HlsMediaSource.Factory m3u8 = new HlsMediaSource.Factory(httpDataSourceFactory).setAllowChunklessPreparation(true);
				HlsMediaSource hlsmediasource = m3u8.createMediaSource(videoUri);
				mediaSource = new LoopingMediaSource(hlsmediasource);
				player  = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
				playerView.setPlayer(player);
				player.prepare(mediaSource);
			}
		} else if (linkType.equals("mp4")) {
			DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
			mediaSource = new ProgressiveMediaSource.Factory(httpDataSourceFactory, extractorsFactory).createMediaSource(videoUri);
			player  = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
			playerView.setPlayer(player);
			player.prepare(mediaSource);
		} else if (linkType.equals("m3u8")) {
			HlsMediaSource.Factory m3u8 = new HlsMediaSource.Factory(httpDataSourceFactory).setAllowChunklessPreparation(true);
			HlsMediaSource hlsmediasource = m3u8.createMediaSource(videoUri);
			mediaSource = new LoopingMediaSource(hlsmediasource);
			player  = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
			playerView.setPlayer(player);
			player.prepare(mediaSource);
		} else if (linkType.equals("mpd")) {
			DefaultDashChunkSource.Factory dash = new DefaultDashChunkSource.Factory(httpDataSourceFactory);
			DashMediaSource dashMediaSource = new DashMediaSource.Factory(dash, httpDataSourceFactory).createMediaSource(videoUri);
			trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
			player  = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
			playerView.setPlayer(player);
			player.prepare(dashMediaSource);
		}

		// no player handles any other link type
		if (player == null) {
			showChannelClosed();
			return;
		}
		player.addListener(new Player.EventListener() {
			@Override
			public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
			}

			@Override
			public void onLoadingChanged(boolean isLoading) {
			}

			@Override
			public void onRepeatModeChanged(int repeatMode) {
			}

			@Override
			public void onPlayerStateChanged(final boolean playWhenReady, int playbackState) {
				switch (playbackState) {
					case Player.STATE_READY: {
						// The progress bar is hidden on READY and shown on BUFFERING; IDLE and
						// ENDED leave it as it is.
						progressBar.setVisibility(View.GONE);
						break;
					}

					case Player.STATE_BUFFERING: {
						progressBar.setVisibility(View.VISIBLE);
						break;
					}
				}
			}

			@Override
			public void onPlayerError(ExoPlaybackException error) {
				// The layout is switched before the player stops; showChannelClosed may already
				// have finished the activity and launched the link2 fallback.
				showChannelClosed();
				player.stop();
			}

			@Override
			public void onSeekProcessed() {
			}

			@Override
			public void onPositionDiscontinuity(int reason) {
			}

			@Override
			public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
			}

			@Override
			public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
			}

			@Override
			public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
			}	
		});
		player.setPlayWhenReady(true);
	}

	/**
	 * Urls reported by a web page always take the guessing path, since no link type comes with
	 * them.
	 */
	private void playWhenStarted(String url) {
		if (started) {
			playVideo(url, "");
		}
	}
	
	
	private void initViews() {
		prefs = getSharedPreferences("adpref", Context.MODE_PRIVATE);
		channelClosedLayout = findViewById(R.id.channelClosed);
		videoContainer = findViewById(R.id.videoContainer);
		progressBarContainer = findViewById(R.id.progressBarContainer);
	}

	/**
	 * Hides the video and the progress bar and shows the closed message. With a "link2" extra it
	 * relaunches this activity once with that link; the new intent carries no "linktype" or
	 * "headers", so the fallback plays with a guessed format and the default user agent.
	 */
	private void showChannelClosed() {
		channelClosedLayout.setVisibility(View.VISIBLE);
		videoContainer.setVisibility(View.GONE);
		progressBarContainer.setVisibility(View.GONE);
		if (getIntent().getStringExtra("link2") != null && !redirected) {
			redirected = true;
			Intent intent = new Intent();
			intent.putExtra("link", getIntent().getStringExtra("link2"));
			intent.putExtra("type", "a");
			intent.setClass(getApplicationContext(), VideoPlayerActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadLink() {
		
		// The ad counter moves on every open, before the link type is checked, so opens whose type
		// is not "a" also count.
		showInterstitialAd();

		if (getIntent().getStringExtra("type").equals("a")) {
			linkUrl = getIntent().getStringExtra("link");
			final String linkType = getIntent().getStringExtra("linktype");
			if (getIntent().getStringExtra("headers") != null) {
				Gson gson = new Gson();
				headers = gson.fromJson(getIntent().getStringExtra("headers"), new TypeToken<HashMap<String, Object>>(){}.getType());
				if (headers.containsKey("User-Agent")) {
					userAgent = headers.get("User-Agent").toString();
				}
			}
			// The two prefixes are checked in turn, so "izlemac:janjua:..." both sets the fixed
			// headers and goes through the page route.
			if (linkUrl.startsWith("izlemac:")) {
				linkUrl = linkUrl.replace("izlemac:", "");
				useIzlemacHeaders = true;
			}
			if (linkUrl.startsWith("janjua:")) {
				// format: referer|page url; the stream url is read from the page through a js alert
				linkUrl = linkUrl.replace("janjua:", "");
				// The remaining text is "referer|page url": part 0 is sent as the Referer header
				// and part 1 is the page that is loaded.
				String linkParts[] = linkUrl.split("\\|");
				final WebView webView = findViewById(R.id.webView);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				if (Build.VERSION.SDK_INT>=17) {
					webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
				}
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setDomStorageEnabled(true);
				webView.getSettings().setPluginState(WebSettings.PluginState.ON);
				webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
				webView.getSettings().setSupportMultipleWindows(true);
				if (Build.VERSION.SDK_INT>=21) {
					webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
				}
				webView.setWebChromeClient((new WebChromeClient() {
					@Override
					public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
						return false;
					}

					@Override
					public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
						playWhenStarted(message);
						result.confirm();
						return true;
					}
				}));
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(final WebView view, String url) {
						super.onPageFinished(view, url);
						// Each finished page whose url contains "janjua.tv" is asked to alert its
						// hls.url, which comes back through onJsAlert above.
						if (url.contains("janjua.tv")) {
							runJavaScript(webView, "alert(hls.url);");
						}
					}
				});
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", linkParts[0]);
				webView.loadUrl(linkParts[1], extraHeaders);
			} else if (getIntent().getStringExtra("linkpart") != null) {				
				new HTTPRequester(this).startRequest("GET", getIntent().getStringExtra("linkpart"), "", new HTTPRequester.ResponseListener() {
					
					@Override
					public void onError(String tag, String message) {
						showChannelClosed();
					}
					
					@Override
					public void onResponse(String tag, String response) {
						playVideo(linkUrl + response.trim(), linkType);						
					}
				});
			} else {
				playVideo(linkUrl, linkType);
			}
		}
	}

	/**
	 * Adds one to the stored "allClicks" count and shows an ad when the new count is a multiple of
	 * "clicksPerAd". With "3", opens 3, 6 and 9 show one and the rest do not. The ad shows as soon
	 * as it loads; commit writes the count synchronously.
	 */
	@SuppressLint("ApplySharedPref")
	private void showInterstitialAd() {
		
		int allClicks = prefs.getInt("allClicks", 0) + 1;
		int clicksPerAd = Integer.valueOf(prefs.getString("clicksPerAd", "0"));

		// a clicksPerAd of 0, also when none is stored, shows no interstitial
		if (clicksPerAd > 0 && allClicks % clicksPerAd == 0) {
			interstitialAd = new InterstitialAd(getApplicationContext());
			interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
				
				@Override
				public void onAdLoaded() {
					interstitialAd.show();
				}

				@Override
				public void onAdFailedToLoad(int arg0) {	
				}

				@Override
				public void onAdLeftApplication() {					
				}

				@Override
				public void onAdClosed() {					
				}
			});
			interstitialAd.setAdUnitId(prefs.getString("gecis", ""));
			// The test device id comes from the "testID" preference, so whether test ads are
			// served is set by stored preferences.
			interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(prefs.getString("testID", "")).build());
		}
		
		prefs.edit().putInt("allClicks", allClicks).commit();
	}
	
}
