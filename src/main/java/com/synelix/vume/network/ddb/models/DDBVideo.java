/*
 * Video variant of the media record. It adds domain, duration and date interval attributes, and
 * its constructor fixes the ignored media type to "video".
 */
package com.synelix.vume.network.ddb.models;

import android.text.TextUtils;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.synelix.vume.utils.ErrorReporter;

import java.math.BigDecimal;

@DynamoDBTable(tableName = "DYNAMICALLY_GENERATED_BY_PROPERTIES_FILE")
public class DDBVideo extends DDBMedia {
    public static final String VIDEO_DURATION_COLUMN = "duration";

    @DynamoDBAttribute
    private String domain;

    @DynamoDBAttribute
    private Double duration;

    @DynamoDBAttribute
    private String dateInterval;

    public DDBVideo() {
        setMediaType("video");
    }

    public String getDateInterval() {
        return dateInterval;
    }

    public String getDomain() {
        return domain;
    }

    public Double getDuration() {
        return duration;
    }

    /**
     * Null or empty input stores null. A numeric string is parsed and rewritten in plain decimal
     * form, so "1e3" becomes "1000" and "2.5" stays "2.5". "NaN" and "Infinity" parse as doubles
     * but make BigDecimal throw NumberFormatException. They therefore land in the catch along with
     * non-numeric text, which reports the error and keeps the raw string.
     */
    public void setDateInterval(String dateInterval) {
        if (TextUtils.isEmpty(dateInterval))
            this.dateInterval = null;
        else
            try {
                // Normalise numeric intervals to plain decimal notation
                double interval = Double.parseDouble(dateInterval);
                this.dateInterval = new BigDecimal(interval).toPlainString();
            } catch (NumberFormatException e) {
                ErrorReporter.recordException("App",
                        e,
                        null,
                        null);
                this.dateInterval = dateInterval;
            }
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }

}
