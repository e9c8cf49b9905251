package lib.app.main.license;

public class LicenseCrypto {
}
