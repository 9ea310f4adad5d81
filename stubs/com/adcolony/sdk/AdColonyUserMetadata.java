// Stand-in for the AdColony SDK: no ad network here; requests fill locally (no targeting).
package com.adcolony.sdk;

public class AdColonyUserMetadata {
    public AdColonyUserMetadata setUserAge(int age) {
        return this;
    }

    public AdColonyUserMetadata setUserGender(String gender) {
        return this;
    }

    public AdColonyUserMetadata setUserMaritalStatus(String status) {
        return this;
    }
}
