package lib.app.main.enterprise;

public class EnterpriseLicenseChecker {
}
