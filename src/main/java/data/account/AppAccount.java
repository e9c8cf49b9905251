package data.account;

public class AppAccount {
}
