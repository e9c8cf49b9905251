// Stand-in for the messaging server's client library (signal-service-java): the address of a user on the server.
package org.whispersystems.signalservice.api.push;

/**
 * A user on the server, named by the account's number.
 */
public class SignalServiceAddress {

    private final String number;

    public SignalServiceAddress(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SignalServiceAddress && number.equals(((SignalServiceAddress) other).number);
    }

    @Override
    public int hashCode() {
        return number.hashCode();
    }
}
