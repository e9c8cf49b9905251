package io.realm;

public class RealmList<T> {
}
