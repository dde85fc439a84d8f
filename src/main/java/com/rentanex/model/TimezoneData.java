/*
 * Describes one time zone with an id, name, description, offset and a date-time, all as text.
 */
package com.rentanex.model;

import java.io.Serializable;

public class TimezoneData implements Serializable {
    private String timezone_Id;
    private String timezone_Name;
    private String timezone_Description;
    /**
     * The offset is a string, so arithmetic on it needs parsing. Nothing ties it to dateTime,
     * which is stored independently and is not adjusted when the offset changes.
     */
    private String timezone_Offset;
    private String dateTime;

    public String getTimezone_Id() {
        return timezone_Id;
    }

    public void setTimezone_Id(String timezone_Id) {
        this.timezone_Id = timezone_Id;
    }

    public String getTimezone_Name() {
        return timezone_Name;
    }

    public void setTimezone_Name(String timezone_Name) {
        this.timezone_Name = timezone_Name;
    }

    public String getTimezone_Description() {
        return timezone_Description;
    }

    public void setTimezone_Description(String timezone_Description) {
        this.timezone_Description = timezone_Description;
    }

    public String getTimezone_Offset() {
        return timezone_Offset;
    }

    public void setTimezone_Offset(String timezone_Offset) {
        this.timezone_Offset = timezone_Offset;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
