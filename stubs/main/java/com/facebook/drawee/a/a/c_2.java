package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

/** Stand-in (see SimpleDraweeView): builds a controller for an image request. */
public final class c_2 {
    private Uri request;

    public c_2 a(Uri request) {
        this.request = request;
        return this;
    }

    /** An option of the real pipeline; it changes nothing here. */
    public c_2 a(boolean option) {
        return this;
    }

    /** The controller to reuse; the stand-in makes a new one each time. */
    public c_2 a(SimpleDraweeView.Controller oldController) {
        return this;
    }

    public SimpleDraweeView.Controller c() {
        return new SimpleDraweeView.Controller(request);
    }
}
