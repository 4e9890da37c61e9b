package it.gmariotti.cardslib.library.a;

import android.content.Context;

/** Stand-in for the card library's card (not served under any name): a card and its context. */
public class b_2 {
    protected Context v;

    public b_2(Context context) {
        v = context;
    }
}
