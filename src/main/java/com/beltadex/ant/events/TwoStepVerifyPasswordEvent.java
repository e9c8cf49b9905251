package com.beltadex.ant.events;

/** The two-step password was set or changed; the screens holding it take the new one. */
public class TwoStepVerifyPasswordEvent {

    public final String password;

    public TwoStepVerifyPasswordEvent(String password) {
        this.password = password;
    }
}
