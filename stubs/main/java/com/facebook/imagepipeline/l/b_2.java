package com.facebook.imagepipeline.l;

import android.net.Uri;

/** Stand-in (see SimpleDraweeView): an image request, a() builds it; a resource's is res:///id. */
public final class b_2 {
    private final Uri uri;

    private b_2(Uri uri) {
        this.uri = uri;
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri);
    }

    public static b_2 a(int resId) {
        return new b_2(new Uri.Builder().scheme("res").path("/" + resId).build());
    }

    public Uri a() {
        return uri;
    }
}
