/*
 * Waits for a stranger to be matched. Creation sends a type 54 request with the user_id and
 * SessionID this screen was started with. A successful setResponseFindOtherUser opens CallActivity
 * with those extras plus the stranger's details and closes this screen, while any other status
 * only puts msg in the status text.
 */
package com.ixlefen.randomvideochat.strangerscall.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixlefen.randomvideochat.strangerscall.R;

public class OpponentsActivity extends Activity {
    TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opponents);
        status = findViewById(R.id.status);
        new WebAPIHelper(54, this, true).callRequest("type=54&user_id=" + getIntent().getStringExtra("user_id")
                + "&SessionID=" + getIntent().getStringExtra("SessionID"));
    }

    public void setResponseFindOtherUser(int requestType, DataContainer dataContainer) {
        if ("1".equals(dataContainer.status)) {
            // the call screen also gets this user's user_id and SessionID to end the session
            startActivity(new Intent(this, CallActivity.class).putExtras(getIntent())
                    .putExtra("other_user_id", dataContainer.other_user_id)
                    .putExtra("other_session_id", dataContainer.other_session_id)
                    .putExtra("other_profile", dataContainer.other_profile)
                    .putExtra("other_username", dataContainer.other_username)
                    .putExtra("other_age", dataContainer.other_age)
                    .putExtra("other_gender", dataContainer.other_gender));
            // LoginActivity never finishes itself, so leaving the call returns there rather than
            // to this search.
            finish();
        } else {
            // No new request is sent here, so the screen stays on this message.
            status.setText(dataContainer.msg);
        }
    }
}
