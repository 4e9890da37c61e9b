package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/** Stand-in for the card library's card header: its layout and its title A. */
public class i {
    public final int layoutId;
    public String A;

    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    /** Fills the inflated header view. */
    public void a(View view) {
    }
}
