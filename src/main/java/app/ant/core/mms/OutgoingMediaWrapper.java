package app.ant.core.mms;

public class OutgoingMediaWrapper {
}
