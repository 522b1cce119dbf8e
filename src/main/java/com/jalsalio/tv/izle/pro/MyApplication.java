package com.jalsalio.tv.izle.pro;

import android.content.Context;

import com.google.android.gms.common.l;
import com.google.android.gms.common.m;

public class MyApplication extends androidx.i.b {


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.i.a_2.a(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            com.google.android.gms.c.a_2.a(this.getApplicationContext());
        } catch (m e) {
            e.printStackTrace();
        } catch (l e) {
            e.printStackTrace();
        }
    }

}
