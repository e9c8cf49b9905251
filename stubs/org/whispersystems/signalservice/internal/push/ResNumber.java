// Stand-in for the messaging server's bean of a list of numbers.
package org.whispersystems.signalservice.internal.push;

import java.util.List;

/** A list of numbers sent to the server (the last-online allow- or deny-list). */
public class ResNumber {

    private final List<String> numbers;

    public ResNumber(List<String> numbers) {
        this.numbers = numbers;
    }

    public List<String> getNumbers() {
        return numbers;
    }
}
