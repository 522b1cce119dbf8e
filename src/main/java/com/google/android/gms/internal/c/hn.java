package com.google.android.gms.internal.c;

import android.net.Uri;

public final class hn {
    final Uri b;
    private final String a = null;
    
    private final boolean e;
    private final boolean f;
    final String c;
    final String d;

    public hn(Uri uri) {
        this(null, uri, "", "", false, false);
    }

    private hn(String name, Uri uri, String prefix, String suffix, boolean enabled, boolean pinned) {
        this.b = uri;
        this.c = prefix;
        this.d = suffix;
        this.e = false;
        this.f = false;
    }

    public final hd<Double> a(String key, double defaultValue) {
        return hd.access$300(this, key, defaultValue);
    }


    public final hd<Integer> a(String key, int defaultValue) {
        return hd.access$400(this, key, defaultValue);
    }

    public final hd<Long> a(String key, long defaultValue) {
        return hd.access$500(this, key, defaultValue);
    }

    public final hd<String> a(String key, String defaultValue) {
        return hd.access$600(this, key, defaultValue);
    }

    public final hd<Boolean> a(String key, boolean defaultValue) {
        return hd.access$700(this, key, defaultValue);
    }

}
