/*
 * Walks two sign-ups through the app against the backend at Constant.BasicUrl and prints the text
 * of each screen. user() chains login, search and call by hand: it takes the intent each screen
 * starts and builds the next activity from it, since Robolectric does not launch them. Bob signs
 * up first and is left searching, so Ann's search can reach the call screen. The walk ends with
 * Ann pressing end call. Waiting and typing reuse the helpers in WebAPIHelperTest.
 */
package com.ixlefen.randomvideochat.strangerscall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlefen.randomvideochat.strangerscall.activities.CallActivity;
import com.ixlefen.randomvideochat.strangerscall.activities.OpponentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test (surefire skips the name): runs the app as new users would against the backend
 * stand-in at Constant.BasicUrl and prints each screen. See README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWalkthrough {
    @Test
    public void walkthrough() throws Exception {
        // Bob's screen is discarded; he only has to be waiting when Ann searches.
        user("Bob", "Male", "31");
        Activity call = user("Ann", "Female", "27");
        System.out.println("== Ann presses end call");
        // Assumes Ann's last screen is the call, since only that screen is expected to have
        // end_call.
        call.findViewById(R.id.end_call).performClick();
        WebAPIHelperTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** A new user signs up and searches for a stranger; returns the last screen. */
    private static Activity user(String name, String gender, String age) throws Exception {
        System.out.println("== " + name + " types a name, gender and age and presses start");
        Activity login = WebAPIHelperTest.start(name, gender, age);
        show(login);
        // The reply arrives asynchronously on the main looper, so the next intent exists only
        // after waiting.
        WebAPIHelperTest.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so the same one is not picked up again;
        // building from it passes the login's extras on to the search.
        Activity search = Robolectric.buildActivity(OpponentsActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        TextView status = search.findViewById(R.id.status);
        // Stops on either outcome: the status leaves the searching text, or the search starts a
        // call.
        WebAPIHelperTest.await(() -> !status.getText().toString().equals(search.getString(R.string.searching))
                || shadowOf(search).peekNextStartedActivity() != null);
        show(search);
        Intent next = shadowOf(search).getNextStartedActivity();
        // No started intent means no stranger was found, so the search screen is the last one.
        if (next == null) return search;
        Activity call = Robolectric.buildActivity(CallActivity.class, next).setup().get();
        show(call);
        return call;
    }

    private static void show(Activity screen) {
        System.out.println("[" + screen.getClass().getSimpleName() + "]");
        texts(screen.findViewById(android.R.id.content));
    }

    /**
     * Prints every TextView under view, depth-first, indented by two spaces; subclasses such as
     * EditText and Button are printed too.
     */
    private static void texts(View view) {
        if (view instanceof TextView) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
    }
}
