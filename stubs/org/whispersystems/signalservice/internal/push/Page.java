// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/** A page of a list the server gives out: its number (from 1) and how many entries it holds (0: the server's choice). */
public class Page {

    private final int page;
    private final int size;

    public Page(int page, int size) {
        this.page = page;
        this.size = size;
    }

    public int getPage() {
        return page;
    }

    public int getSize() {
        return size;
    }
}
