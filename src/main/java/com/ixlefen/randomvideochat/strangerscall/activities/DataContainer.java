/*
 * Holds one backend reply; the other_* fields describe the matched stranger, and unset fields stay
 * null.
 */
package com.ixlefen.randomvideochat.strangerscall.activities;

public class DataContainer {
    public String status, user_id, username, gender, age, profile, msg, SessionID;
    public String other_user_id, other_session_id, other_profile, other_username, other_age, other_gender;
}
