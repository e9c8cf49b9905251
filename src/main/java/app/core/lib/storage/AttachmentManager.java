package app.core.lib.storage;

public class AttachmentManager {
}
