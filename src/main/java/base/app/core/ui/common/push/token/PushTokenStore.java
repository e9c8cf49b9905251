package base.app.core.ui.common.push.token;

public class PushTokenStore {
}
