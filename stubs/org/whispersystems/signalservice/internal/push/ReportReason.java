// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A reason a report can give: its id and its title, JSON of the title in each language
 * (see AntNoticeLanguages).
 */
public class ReportReason {

    private int    id;
    private String title;

    public ReportReason() {
    }

    public ReportReason(int id, String title) {
        this.id    = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
