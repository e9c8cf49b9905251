package gallery.entity;

public class MediaEntity {
}
