package app.ant.core.util.qrcode;

public class QrCodeEncoder {
}
