package com.facebook.drawee.a.a;

/** Stand-in (see SimpleDraweeView): a.b() starts a controller builder. */
public final class a_2 {
    public static final a_2 a = new a_2();

    public c_2 b() {
        return new c_2();
    }
}
