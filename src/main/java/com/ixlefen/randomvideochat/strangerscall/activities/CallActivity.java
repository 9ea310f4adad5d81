/*
 * Shows the matched stranger and ends the session on request. The extras arrive from
 * OpponentsActivity: this user's user_id and SessionID plus the other_* details. The name, gender
 * and age fill the call_with string, and the end_call button sends a type 57 request with this
 * user's own ids before closing.
 */
package com.ixlefen.randomvideochat.strangerscall.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.randomvideochat.strangerscall.R;

public class CallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.other_user)).setText(getString(R.string.call_with,
                intent.getStringExtra("other_username"), intent.getStringExtra("other_gender"),
                intent.getStringExtra("other_age")));
        findViewById(R.id.end_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the reply of type 57 shows "Session Closed"
                new WebAPIHelper(57, CallActivity.this, true).callRequest("type=57&user_id="
                        + intent.getStringExtra("user_id") + "&SessionID=" + intent.getStringExtra("SessionID"));
                // Closes at once, without waiting for the reply to the request.
                finish();
            }
        });
    }
}
