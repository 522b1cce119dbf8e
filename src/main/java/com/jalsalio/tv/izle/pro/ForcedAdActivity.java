package com.jalsalio.tv.izle.pro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jalsalio.tv.izle.pro.Utils.CommonUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ForcedAdActivity extends androidx.appcompat.app.AppCompatActivity {

    private Button loginButton;

    private Button adFreeLoginButton;

    private InterstitialAd interstitialAd;

    private boolean adWatched = false;

    private SharedPreferences prefs;

    private TextView infoText;

    private Timer timerAd;

    /*
    ** Helper methods
     */

    private void showToast(String message) {
        Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        return; // back presses are ignored
    }


    // banner reklam goster
    private void loadBannerAd() {
        LinearLayout adContainer = (LinearLayout)findViewById(R.id.adContainer);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(prefs.getString("banner",""));
        adContainer.addView(adView);
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(prefs.getString("testID","")).build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdOpened() {
                if (timerAd == null) timerAd = new Timer();
                TimerTask timerTaskForAd = new TimerTask() {
                    @Override
                    public void run() {

                        ForcedAdActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loginButton.setEnabled(true);
                                loginButton.setText(getString(R.string.login));
                                prefs.edit().putLong("lastClick",(new Date()).getTime()).commit();
                                adWatched = true;
                                infoText.setText(getString(R.string.suc_clicked));
                            }
                        });

                    }
                };
                timerAd.schedule(timerTaskForAd,8000);

            }
            @Override
            public void onAdLoaded() {

                if (adView.getVisibility() == View.GONE) adView.setVisibility(View.VISIBLE);

            }
        });

    }

    /*
            * sayfada bekletme Reklamı başlat
     */


    private void setupAdAndButtons() {
        infoText.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);

        infoText.setText(prefs.getString("reklamlaGirisText",""));
        adFreeLoginButton.setVisibility((prefs.getString("reklamlaGirisAcilmayanCihazlar","").equals("true"))?View.VISIBLE:View.GONE);
        loginButton.setEnabled(false);
        loginButton.setText(getString(R.string.ad_loading));
        interstitialAd = new InterstitialAd(this.getApplicationContext());
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() { // ad close
                if(!adWatched){
                    showToast(getString(R.string.fail_closed));
                    loginButton.setEnabled(false);
                    loginButton.setText(getString(R.string.ad_loading));
                    interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(prefs.getString("testID","")).build());
                }
            }

            @Override
            public void onAdLoaded() { // ad is loaded
                loginButton.setEnabled(true);
                loginButton.setText(getString(R.string.see_ad));
            }

            @Override
            public void onAdFailedToLoad(int i) { // error load ad retry it
               
                interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(prefs.getString("testID","")).build());
            }

            @SuppressLint("ApplySharedPref")
            @Override
            public void onAdClicked() { // ad clicked
                loginButton.setText(getString(R.string.login));
                prefs.edit().putLong("lastClick",(new Date()).getTime()).commit();
                adWatched = true;
                infoText.setText(getString(R.string.suc_clicked));
                showToast(getString(R.string.suc_clicked));
            }

        });

        interstitialAd.setAdUnitId(prefs.getString("gecis",""));
        // initialize and build ad request and load ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(prefs.getString("testID","")).build();
        interstitialAd.loadAd(adRequest);

        // set event handler
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(
                        loginButton.getText().toString().equals(getString(R.string.see_ad)) &&
                                interstitialAd.isLoaded()
                ) {
                    interstitialAd.show();
                } else if (loginButton.getText().toString().equals(getString(R.string.login))) {

                    if(adWatched) closeActivity();

                } else {
                    showToast(getString(R.string.not_loaded_yet));
                }
            }
        });
        adFreeLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getString("reklamlaGirisAcilmayanCihazlar","").equals("true")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ForcedAdActivity.this);
                    //set title for alert dialog
                    builder.setTitle(R.string.giris);
                    //set message for alert dialog
                    builder.setMessage(R.string.reklam_acilmayan_cihazlar_info);
                    builder.setPositiveButton("SAYACI BAŞLAT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Toast.makeText(getApplicationContext(),
                                    "Sayaç başlatıldı", Toast.LENGTH_SHORT).show();
                            adFreeLoginButton.setEnabled(false);
                            startButtonCountdown(adFreeLoginButton, 180000, 1000);

                        }

                    });

                    builder.setNegativeButton("İPTAL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });

                    //create the alert dialog with alert dialog builder
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {

                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(CommonUtils.dialogButtonColor);
                            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(CommonUtils.dialogButtonColor);
                        }
                    });
                    //show the alert dialog on app interface
                    alertDialog.show();
                }
            }
        });

    }
    /*
        * sayfada kullanıcı kabul edilsede edilmese de.
   */
    private void closeActivity() {
        
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forced_ad);
        loginButton = (Button) findViewById(R.id.btn_giris);
        adFreeLoginButton = (Button) findViewById(R.id.btn_reklamsiz_giris);
        infoText = (TextView) findViewById((R.id.tx_bilgi));
        prefs = getSharedPreferences("adpref", Context.MODE_PRIVATE);
        setupAdAndButtons();
        if (prefs.getString("loadBanner", "").equals("true")) loadBannerAd();
        
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timerAd != null) timerAd.cancel();
    }

    public void startButtonCountdown(TextView textView , long millisInFuture, long countDownInterval) {
        new CountDownTimer(millisInFuture, countDownInterval) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                textView.setText("" + millisUntilFinished / 60000 + ":" + (millisUntilFinished / 1000)%60);
            }
            @SuppressLint("ApplySharedPref")
            public void onFinish() {
                textView.setText("00:00");
                ForcedAdActivity.this.prefs.edit().putLong("lastClick", (new Date()).getTime()).commit();
                ForcedAdActivity.this.closeActivity();
                cancel();
            }
        }.start();

    }
}
