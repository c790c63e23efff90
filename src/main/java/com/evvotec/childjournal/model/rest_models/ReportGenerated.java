package com.evvotec.childjournal.model.rest_models;

import com.google.gson.annotations.SerializedName;

/**
 * The generate_pdf answer: where the generated report can be downloaded.
 */
public class ReportGenerated {

    @SerializedName("report_url")
    private String reportUrl;

    public ReportGenerated() {
    }

    public String getReportUrl() {
        return reportUrl;
    }
}
