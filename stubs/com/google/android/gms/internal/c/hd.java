// Replacement for Google's internal flag class that hn.java creates; no served package holds it
// under this name. A flag holds its hn, its key and its default value.
package com.google.android.gms.internal.c;

public class hd<T> {
    final hn source;
    final String key;
    final T defaultValue;

    private hd(hn source, String key, T defaultValue) {
        this.source = source;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    static hd<Double> access$300(hn source, String key, double defaultValue) {
        return new hd<>(source, key, defaultValue);
    }

    static hd<Integer> access$400(hn source, String key, int defaultValue) {
        return new hd<>(source, key, defaultValue);
    }

    static hd<Long> access$500(hn source, String key, long defaultValue) {
        return new hd<>(source, key, defaultValue);
    }

    static hd<String> access$600(hn source, String key, String defaultValue) {
        return new hd<>(source, key, defaultValue);
    }

    static hd<Boolean> access$700(hn source, String key, boolean defaultValue) {
        return new hd<>(source, key, defaultValue);
    }
}
