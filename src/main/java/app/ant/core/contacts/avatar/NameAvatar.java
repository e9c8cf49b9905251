package app.ant.core.contacts.avatar;

public class NameAvatar {
}
