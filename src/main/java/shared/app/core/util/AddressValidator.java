package shared.app.core.util;

public class AddressValidator {
}
