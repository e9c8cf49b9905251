package app.modules.core.mms;

public class OutgoingAttachment {
}
