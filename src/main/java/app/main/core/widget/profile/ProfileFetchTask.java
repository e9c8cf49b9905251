package app.main.core.widget.profile;

public class ProfileFetchTask {
}
