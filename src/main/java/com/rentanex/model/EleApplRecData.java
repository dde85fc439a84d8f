/*
 * Holds one appliance record entirely as strings: id, channel, name, power and sleep power, status
 * and type. Records are appended to EleApplData's list one at a time.
 */
package com.rentanex.model;

public class EleApplRecData {
    private String autoid;
    private String channel;
    private String name;
    /**
     * Both power values are text, so any arithmetic, such as comparing the two, needs parsing by
     * the caller, which must also handle null.
     */
    private String power;
    private String sleeppower;
    private String status;
    private String type;

    public String getAutoid() {
        return autoid;
    }

    public void setAutoid(String autoid) {
        this.autoid = autoid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getSleeppower() {
        return sleeppower;
    }

    public void setSleeppower(String sleeppower) {
        this.sleeppower = sleeppower;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
