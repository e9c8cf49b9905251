package picker.config;

import picker.MediaSizeFilter;

/** The settings of a media pick: which media count and the size limit. */
public class MediaPickerBuilder {

    public Object filter;
    public MediaSizeFilter<Long> sizeFilter;

    /** Fills a MediaPickerBuilder step by step. */
    public static class MediaPickerBuilderImpl {

        private final MediaPickerBuilder builder = new MediaPickerBuilder();

        public MediaPickerBuilderImpl setFilter(Object filter) {
            builder.filter = filter;
            return this;
        }

        public MediaPickerBuilderImpl setSizeFilter(MediaSizeFilter<Long> sizeFilter) {
            builder.sizeFilter = sizeFilter;
            return this;
        }

        public MediaPickerBuilder build() {
            return builder;
        }
    }
}
