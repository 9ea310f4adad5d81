/*
 * Runs LoginActivity, OpponentsActivity, CallActivity and WebAPIHelper against a stub backend
 * started fresh for each test. Each test points the static Constant.BasicUrl at that backend, so
 * every request the app builds goes there. Replies come back on the main looper, which await idles
 * until a condition holds. start and await are also used by AppWalkthrough. Because the backend is
 * new each time, the first user a test signs up gets id 1.
 */
package com.ixlefen.randomvideochat.strangerscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlefen.randomvideochat.strangerscall.activities.CallActivity;
import com.ixlefen.randomvideochat.strangerscall.activities.Constant;
import com.ixlefen.randomvideochat.strangerscall.activities.LoginActivity;
import com.ixlefen.randomvideochat.strangerscall.activities.OpponentsActivity;
import com.ixlefen.randomvideochat.strangerscall.activities.WebAPIHelper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WebAPIHelperTest {
    private HttpServer backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back from getAddress().
        backend = BackendServer.start(0);
        // Ends in "/?" so request parameters form the query string, which is what the handler of
        // the broken server below reads.
        Constant.BasicUrl = "http://127.0.0.1:" + backend.getAddress().getPort() + "/?";
    }

    @After
    public void stopBackend() {
        // Stops with no delay for exchanges still in progress.
        backend.stop(0);
    }

    /** Idles the main looper until done holds (loopj delivers replies there). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 500 passes, each with a 20 ms sleep, give about 10 s before the test fails with the URL
        // in use.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("no reply from the backend at " + Constant.BasicUrl);
    }

    /** Launches LoginActivity, types the fields and presses start. */
    static LoginActivity start(String name, String gender, String age) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.name)).setText(name);
        ((EditText) login.findViewById(R.id.gender)).setText(gender);
        ((EditText) login.findViewById(R.id.age)).setText(age);
        // The click sends the sign-up request; its reply is handled only while the looper is
        // idled.
        login.findViewById(R.id.start).performClick();
        return login;
    }

    /** A new user signs up; returns the intent of the screen that opens. */
    private static Intent login(String name) throws InterruptedException {
        LoginActivity login = start(name, "Female", "25");
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Taking the intent also removes it from the shadow's queue of started activities.
        return shadowOf(login).getNextStartedActivity();
    }

    private static OpponentsActivity search(Intent intent) {
        return Robolectric.buildActivity(OpponentsActivity.class, intent).setup().get();
    }

    @Test
    public void newUserGetsSessionAndOpensSearch() throws Exception {
        Intent next = login("Ann Lee");
        assertEquals(OpponentsActivity.class.getName(), next.getComponent().getClassName());
        // Ann is the first user on a fresh backend, so her id is "1".
        assertEquals("1", next.getStringExtra("user_id"));
        assertNotNull(next.getStringExtra("SessionID"));
    }

    @Test
    public void failedStatusShowsMsg() throws Exception {
        // An empty name must end in a toast and not start a screen.
        LoginActivity login = start("", "Male", "30");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Enter your name, gender and age", ShadowToast.getTextOfLatestToast());

        new WebAPIHelper(Constant.UPDATE_USER, login, false).callRequest("type=52&user_id=42");
        // Waits for the second toast, since the latest one is still the first message.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Unknown user", ShadowToast.getTextOfLatestToast());
        // An update for an unknown user must not move to another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aReplyMissingAKeyOrAnHttpErrorReachesTheScreen() throws Exception {
        // sign-up replies lack every key but status; any other request gets HTTP 500
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", x -> {
            byte[] body = "{\"status\":\"1\"}".getBytes();
            boolean signUp = x.getRequestURI().getQuery().startsWith("type=51");
            // A length of -1 tells HttpServer to send no body, so the 500 reply is empty.
            x.sendResponseHeaders(signUp ? 200 : 500, signUp ? body.length : -1);
            if (signUp) x.getResponseBody().write(body);
            x.close();
        });
        broken.start();
        // Overrides the URL set in startBackend; the backend itself is still stopped in
        // stopBackend.
        Constant.BasicUrl = "http://127.0.0.1:" + broken.getAddress().getPort() + "/?";
        try {
            start("Ann", "Female", "25");
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Unexpected reply from the server", ShadowToast.getTextOfLatestToast());

            // An empty intent carries no user or session extras, and the search request gets the
            // HTTP 500.
            TextView status = search(new Intent()).findViewById(R.id.status);
            await(() -> status.getText().toString().startsWith("No answer"));
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void secondUserFindsTheFirstWaiting() throws Exception {
        OpponentsActivity first = search(login("Bob"));
        TextView status = first.findViewById(R.id.status);
        // As the only user, Bob must stay on the search screen with no call started.
        await(() -> status.getText().toString().startsWith("No stranger"));
        assertNull(shadowOf(first).getNextStartedActivity());

        Intent ann = login("Ann");
        OpponentsActivity second = search(ann);
        await(() -> shadowOf(second).peekNextStartedActivity() != null);
        Intent call = shadowOf(second).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // Ann is matched with Bob, who signed up first and so has id "1"; the call keeps Ann's own
        // session id.
        assertEquals("Bob", call.getStringExtra("other_username"));
        assertEquals("1", call.getStringExtra("other_user_id"));
        assertEquals(ann.getStringExtra("SessionID"), call.getStringExtra("SessionID"));
    }

    @Test
    public void endingTheCallClosesTheSession() throws Exception {
        // The call screen is built from the login intent meant for the search, which carries the
        // user id and session id it needs to close the session.
        CallActivity call = Robolectric.buildActivity(CallActivity.class, login("Ann")).setup().get();
        call.findViewById(R.id.end_call).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Session Closed", ShadowToast.getTextOfLatestToast());
    }
}
