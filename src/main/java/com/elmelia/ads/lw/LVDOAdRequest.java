package com.elmelia.ads.lw;

import android.location.Location;

/**
 * What a host knows about its user, handed to the networks that take targeting data. Every field
 * is optional except the COPPA value, which is never null.
 */
public class LVDOAdRequest {

    public enum LVDOGender { MALE, FEMALE, OTHER }

    public enum LVDOMartialStatus { SINGLE, MARRIED }

    private String age;
    private LVDOGender gender;
    private LVDOMartialStatus maritalStatus;
    private String coppaConfig = "false";
    private Location location;

    public String getAge() { return age; }
    public void setAge(String age) { this.age = age; }

    public LVDOGender getGender() { return gender; }
    public void setGender(LVDOGender gender) { this.gender = gender; }

    public LVDOMartialStatus getMaritalStatus() { return maritalStatus; }
    public void setMaritalStatus(LVDOMartialStatus maritalStatus) { this.maritalStatus = maritalStatus; }

    public String getCOPPAConfig() { return coppaConfig; }
    public void setCOPPAConfig(String coppaConfig) { this.coppaConfig = coppaConfig == null ? "false" : coppaConfig; }

    public Location getLocation() { return location; }
    public void setLocation(Location location) { this.location = location; }
}
