/*
 * Signs a new user in and opens the stranger search. Start sends a NEW_USER request with the typed
 * name, gender and age. A successful setResponse sends UPDATE_USER for the returned user_id, and a
 * successful setResponseUpdate opens OpponentsActivity with user_id and SessionID. A reply with
 * any other status shows its msg as a long toast and goes no further.
 */
package com.ixlefen.randomvideochat.strangerscall.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlefen.randomvideochat.strangerscall.R;

public class LoginActivity extends Activity {
    EditText name, gender, age;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        name = findViewById(R.id.name);
        gender = findViewById(R.id.gender);
        age = findViewById(R.id.age);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.encode keeps each value to one parameter: a name like "Ann & Lee" is sent as
                // Ann%20%26%20Lee.
                new WebAPIHelper(Constant.NEW_USER, LoginActivity.this, true).callRequest("type=" + Constant.NEW_USER
                        + "&username=" + Uri.encode(name.getText().toString())
                        + "&gender=" + Uri.encode(gender.getText().toString())
                        + "&age=" + Uri.encode(age.getText().toString()));
            }
        });
    }

    // reply to NEW_USER: a new user asks for a session
    public void setResponse(int requestType, DataContainer dataContainer) {
        // Comparing from the literal makes a null status count as a failure instead of throwing.
        if ("1".equals(dataContainer.status)) {
            new WebAPIHelper(Constant.UPDATE_USER, this, true).callRequest("type=" + Constant.UPDATE_USER
                    + "&user_id=" + Uri.encode(dataContainer.user_id));
        } else {
            Toast.makeText(this, dataContainer.msg, Toast.LENGTH_LONG).show();
        }
    }

    // reply to UPDATE_USER: with a session the search for a stranger starts
    public void setResponseUpdate(int requestType, DataContainer dataContainer) {
        if ("1".equals(dataContainer.status)) {
            // The user_id passed on is the one in the UPDATE_USER reply; these two ids travel on
            // to CallActivity to end the session.
            startActivity(new Intent(this, OpponentsActivity.class)
                    .putExtra("user_id", dataContainer.user_id)
                    .putExtra("SessionID", dataContainer.SessionID));
        } else {
            Toast.makeText(this, dataContainer.msg, Toast.LENGTH_LONG).show();
        }
    }
}
