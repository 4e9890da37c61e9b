package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/** Stand-in for the card library's card with a list: a header and rows, each row a view of layout d(). */
public abstract class a_2 extends b_2 {
    public i builtHeader;
    public List<c_2> builtRows;
    /** A card option that is on unless a card turns it off; the stand-in keeps it and nothing reads it. */
    public boolean option = true;

    public a_2(Context context) {
        super(context);
    }

    /** The header. */
    protected abstract i a();

    /** Sets the card's options. */
    protected abstract void b();

    /** The rows. */
    protected abstract List<c_2> c();

    /** Fills a row's view. */
    public abstract View a(c_2 row, View view);

    /** The row layout. */
    public abstract int d();

    public void a(boolean option) {
        this.option = option;
    }

    /** Builds the card. */
    public void w() {
        builtHeader = a();
        b();
        builtRows = c();
    }

    /** A row. */
    public static class c_2 {
        public d_2 listener;
    }

    /** A row of the given card. */
    public static class a_3 extends c_2 {
        public final b_2 parentCard;

        public a_3(b_2 parentCard) {
            this.parentCard = parentCard;
        }

        /** Sets the row's click listener. */
        public void a(d_2 listener) {
            this.listener = listener;
        }
    }

    /** Told of a tap on a row. */
    public interface d_2 {
        void a(c_2 row);
    }
}
