package ui.kit.base.res.layout;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * Holds the LayoutInflater of a screen's context for views and adapters that inflate layouts
 * later; the layouts take their colours from that context's theme. destroy drops the context
 * when the owner goes away.
 */
public class InflaterProvider {

    private LayoutInflater inflater;

    private InflaterProvider(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public static InflaterProvider from(Context context) {
        return new InflaterProvider(context);
    }

    public static InflaterProvider of(Context context) {
        return new InflaterProvider(context);
    }

    public LayoutInflater getInflater() {
        if (inflater == null) {
            throw new IllegalStateException("InflaterProvider used after destroy()");
        }
        return inflater;
    }

    public void destroy() {
        inflater = null;
    }

    /** The stubs inflate their layouts with this themed inflater. */
    public void registerStubs(android.view.ViewStub... stubs) {
        for (android.view.ViewStub stub : stubs) {
            if (stub != null) stub.setLayoutInflater(getInflater());
        }
    }

    /** The inflater of the context; a themed (activity) context keeps its theme either way. */
    public static InflaterProvider from(Context context, boolean themed) {
        return new InflaterProvider(context);
    }
}
