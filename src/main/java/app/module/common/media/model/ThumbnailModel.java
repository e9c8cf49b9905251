package app.module.common.media.model;

public class ThumbnailModel {
}
