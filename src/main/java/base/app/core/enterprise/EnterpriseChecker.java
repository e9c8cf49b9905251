package base.app.core.enterprise;

public class EnterpriseChecker {
}
