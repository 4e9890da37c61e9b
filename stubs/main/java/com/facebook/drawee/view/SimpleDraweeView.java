package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for Fresco's image view, whose pipeline needs Android's native libraries: a resource
 * image shows at once, a URL's request is kept on the controller and nothing is fetched.
 */
public class SimpleDraweeView extends ImageView {
    private Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Controller getController() {
        return controller;
    }

    public void setController(Controller controller) {
        this.controller = controller;
        if ("res".equals(controller.request.getScheme())) {
            setImageResource(Integer.parseInt(controller.request.getLastPathSegment()));
        }
    }

    /** What the controller builder makes: the image request. */
    public static class Controller {
        public final Uri request;

        public Controller(Uri request) {
            this.request = request;
        }
    }
}
