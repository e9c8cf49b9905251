// Stand-in for the EasyFloat floating-window library (not served): keeps the floating views by tag instead of showing a device overlay.
package com.lzf.easyfloat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;

import java.util.HashMap;
import java.util.Map;

public class EasyFloat {

    private static final Map<String, Builder> shown = new HashMap<>();

    public static Builder with(Context context) {
        return new Builder();
    }

    public static boolean isShow(String tag) {
        return shown.containsKey(tag);
    }

    public static View getFloatView(String tag) {
        Builder builder = shown.get(tag);
        return builder == null ? null : builder.view;
    }

    public static void dismiss(String tag, boolean force) {
        Builder builder = shown.remove(tag);
        if (builder != null && builder.callbacks != null) {
            builder.callbacks.dismiss();
        }
    }

    /** Dismisses the float shown without a tag. */
    public static void dismiss() {
        dismiss(null, false);
    }

    public static class Builder {
        private String tag;
        private View view;
        private OnFloatCallbacks callbacks;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLayout(View view) {
            this.view = view;
            return this;
        }

        /**
         * This stub ignores the position, unlike EasyFloat, which places the float at these
         * coordinates.
         */
        public Builder setLocation(int x, int y) {
            return this;
        }

        /**
         * This stub ignores the pattern, unlike EasyFloat, which uses it to decide when the float
         * is visible.
         */
        public Builder setShowPattern(ShowPattern pattern) {
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /** Shows the float: it is kept under its tag and reported created. */
        public void show() {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            shown.put(tag, this);
            if (callbacks != null) {
                callbacks.createdResult(true, null, view);
                callbacks.show(view);
            }
        }
    }
}
