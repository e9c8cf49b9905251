// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

import java.util.ArrayList;
import java.util.List;

/**
 * A report on a user (type 1) or a group (type 0): the reason, a description and the ids of the
 * uploaded evidence.
 */
public class ReportRequest {

    private String            beReport;
    private int               beReportType;
    private int               reportReasonId;
    private String            description;
    private List<ReportMedia> reportMediaList = new ArrayList<>();

    public String getBeReport() {
        return beReport;
    }

    public void setBeReport(String beReport) {
        this.beReport = beReport;
    }

    public int getBeReportType() {
        return beReportType;
    }

    public void setBeReportType(int beReportType) {
        this.beReportType = beReportType;
    }

    public int getReportReasonId() {
        return reportReasonId;
    }

    public void setReportReasonId(int reportReasonId) {
        this.reportReasonId = reportReasonId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ReportMedia> getReportMediaList() {
        return reportMediaList;
    }

    public void setReportMediaList(List<ReportMedia> reportMediaList) {
        this.reportMediaList = reportMediaList;
    }

    /** An uploaded piece of evidence: its attachment id and type (0 = image). */
    public static class ReportMedia {

        private String id;
        private int    type;

        public ReportMedia(String id, int type) {
            this.id   = id;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }
    }
}
