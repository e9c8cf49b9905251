package com.beltadex.ant.mms;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.ApplicationContext;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

/**
 * The models the app hands to Glide for the pictures of messages.
 */
public class ImageModel {

    /**
     * A picture at a local uri (an attachment or its thumbnail). Glide loads it through its own
     * uri loader; two models of the same uri are the same picture for Glide's caches.
     */
    public static class UriImageModel {

        static {
            Glide.get(ApplicationContext.getInstance()).getRegistry()
                    .prepend(UriImageModel.class, InputStream.class, new Factory());
        }

        private final Uri uri;

        public UriImageModel(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof UriImageModel && uri.equals(((UriImageModel) other).uri);
        }

        @Override
        public int hashCode() {
            return uri.hashCode();
        }
    }

    private static class Factory implements ModelLoaderFactory<UriImageModel, InputStream> {
        @NonNull
        @Override
        public ModelLoader<UriImageModel, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
            ModelLoader<Uri, InputStream> uriLoader = factory.build(Uri.class, InputStream.class);
            return new ModelLoader<UriImageModel, InputStream>() {
                @Nullable
                @Override
                public LoadData<InputStream> buildLoadData(@NonNull UriImageModel model, int width, int height,
                                                           @NonNull Options options) {
                    return uriLoader.buildLoadData(model.uri, width, height, options);
                }

                @Override
                public boolean handles(@NonNull UriImageModel model) {
                    return uriLoader.handles(model.uri);
                }
            };
        }

        @Override
        public void teardown() {
        }
    }
}
