package com.jalsalio.tv.izle.pro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class InfoActivity extends androidx.appcompat.app.AppCompatActivity {

    private  Toolbar toolbar;
    private LinearLayout linear1;
    private TextView textview1;
    private ImageView imageview1;
    private SharedPreferences prefs;
    private Intent telegramIntent = new Intent();


    private void initViews(Bundle savedInstanceState) {
        prefs = getSharedPreferences("adpref", Context.MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id._toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        linear1 = (LinearLayout) findViewById(R.id.linear1);
        textview1 = (TextView) findViewById(R.id.textview1);
        imageview1 = (ImageView) findViewById(R.id.imageview1);

        imageview1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telegramIntent.setAction(Intent.ACTION_VIEW);
                telegramIntent.setData(Uri.parse(prefs.getString("telegramLink","")));
                startActivity(telegramIntent);
            }
        });


    }

    private void setAboutTitle() {
        setTitle("Hakkımızda");
    }


    private void showVersion() {
        String versionName = "1.0";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        ((TextView) findViewById(R.id.tx_versiyon)).setText(String.format(getString(R.string.surum_txt), versionName));
    }


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        initViews(savedInstanceState);
        setAboutTitle();
        showVersion();
    }

    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

}
