/*
 * Sends one GET request per call to Constant.BasicUrl plus caller-built parameters, and hands the
 * JSON reply back to the screen that created the helper. requestType is fixed at construction. It
 * picks which keys are parsed and which screen callback receives the filled DataContainer. Each
 * constructor stores at most one screen, so the request type must belong to the screen that was
 * passed in. Parse errors, timeouts and HTTP errors all go through reportFailure, which builds a
 * status "0" reply. dismissDialog runs on every completion path: success, failure and cancel.
 */
package com.ixlefen.randomvideochat.strangerscall.activities;

import android.annotation.SuppressLint;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixlefen.randomvideochat.strangerscall.fragments.VideoConversationFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class WebAPIHelper {
    /**
     * Only the field matching the constructor used is set; the other two stay null.
     */
    LoginActivity loginActivity;
    OpponentsActivity opponentsActivity;
    CallActivity callActivity;
    int requestType;
    private PopupWindow popupWindow;
    boolean useDialog = false;


    public WebAPIHelper(int requestType, LoginActivity loginActivity,
                        boolean useDialog) {
        this.requestType = requestType;
        this.loginActivity = loginActivity;
        this.useDialog = useDialog;
    }

    public WebAPIHelper(int requestType, OpponentsActivity activity,
                        boolean useDialog) {
        this.requestType = requestType;
        this.opponentsActivity = activity;
        this.useDialog = useDialog;
    }

    public WebAPIHelper(int requestType, CallActivity activity,
                        boolean useDialog) {
        this.requestType = requestType;
        this.callActivity = activity;
        this.useDialog = useDialog;
    }

    /**
     * The fragment is not stored, so all three screen fields stay null. This constructor fits only
     * types whose branches call no screen: UPDATE_SESSION, 55, 56 and 58.
     */
    public WebAPIHelper(int requestType, VideoConversationFragment videoConversationFragment, boolean useDialog) {
        this.requestType = requestType;
        this.useDialog = useDialog;

    }

    /**
     * requestParams is appended to Constant.BasicUrl as is. Only spaces are escaped, so "name=John
     * Doe" is sent as "name=John%20Doe". Any other reserved character must already be encoded by
     * the caller.
     */
    public void callRequest(String requestParams) {
        System.out.println(requestParams);
        AsyncHttpClient client = new AsyncHttpClient();
        // 45 seconds; a request that takes longer ends in onFailure rather than onSuccess.
        client.setTimeout(45 * 1000);
        // The call is asynchronous: callRequest returns at once, and the screens hear back only
        // through the handler's callbacks below.
        client.get(Constant.BasicUrl + requestParams.replace(" ", "%20"), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if (useDialog) {
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Every branch parses the body again. getString throws when a key is absent; the
                // catch below then hands the screen a failed reply instead.
                try {
                    // The checks are separate ifs, not else-if, but requestType holds one value,
                    // so at most one branch runs per reply.
                    if (requestType == Constant.NEW_USER) {
                        System.out.println("response for new user=" + new String(response, "UTF-8"));

                        JSONObject jsonObject = new JSONObject(new String(response, "UTF-8"));
                        DataContainer dataContainer = new DataContainer();
                        System.out.println("Status" + jsonObject.getString("status"));
                        dataContainer.status = jsonObject.getString("status");
                        dataContainer.user_id = jsonObject.getString("user_id");
                        dataContainer.username = jsonObject.getString("username");
                        dataContainer.gender = jsonObject.getString("gender");
                        dataContainer.age = jsonObject.getString("age");
                        dataContainer.profile = jsonObject.getString("profile");
                        dataContainer.msg = jsonObject.getString("msg");
                        // The callback is reached only after all seven keys have been read, so the
                        // screen never receives a half-filled container.
                        loginActivity.setResponse(requestType, dataContainer);
                    }

                    if (requestType == Constant.UPDATE_USER) {
                        System.out.println("response for new user=" + new String(response, "UTF-8"));

                        JSONObject jsonObject = new JSONObject(new String(response, "UTF-8"));
                        DataContainer dataContainer = new DataContainer();

                        dataContainer.status = jsonObject.getString("status");
                        dataContainer.user_id = jsonObject.getString("user_id");
                        dataContainer.username = jsonObject.getString("username");
                        dataContainer.profile = jsonObject.getString("profile");
                        dataContainer.SessionID = jsonObject.getString("SessionID");
                        dataContainer.msg = jsonObject.getString("msg");
                        // Unlike NEW_USER, this reply must also carry SessionID, and it goes to
                        // setResponseUpdate instead of setResponse.
                        loginActivity.setResponseUpdate(requestType, dataContainer);
                    }


                    // The parsed fields reach no screen. This branch matters only when parsing
                    // fails, and reportFailure then has no case for this type either.
                    if (requestType == Constant.UPDATE_SESSION) {
                        System.out.println("response in update session" + new String(response, "UTF-8"));
                        System.out.println("response=" + new String(response, "UTF-8"));
                        JSONObject jsonObject = new JSONObject(new String(response, "UTF-8"));
                        DataContainer dataContainer = new DataContainer();

                        dataContainer.status = jsonObject.getString("status");
                        dataContainer.user_id = jsonObject.getString("user_id");
                        dataContainer.msg = jsonObject.getString("msg");
                    }

                    // Type 54 is matched by number. Status "1" carries the six other_ fields of
                    // the matched user, status "0" carries msg, and any other status passes on
                    // status alone.
                    if (requestType == 54) {
                        System.out.println("response for find user=" + new String(response, "UTF-8"));
                        JSONObject jsonObject = new JSONObject(new String(response, "UTF-8"));
                        DataContainer dataContainer = new DataContainer();
                        dataContainer.status = jsonObject.getString("status");
                        if (jsonObject.getString("status").equals("1")) {
                            dataContainer.other_user_id = jsonObject.getString("other_user_id");
                            dataContainer.other_session_id = jsonObject.getString("other_session_id");
                            dataContainer.other_profile = jsonObject.getString("other_profile");
                            dataContainer.other_username = jsonObject.getString("other_username");
                            dataContainer.other_age = jsonObject.getString("other_age");
                            dataContainer.other_gender = jsonObject.getString("other_gender");

                        }

                        if (jsonObject.getString("status").equals("0")) {
                            dataContainer.msg = jsonObject.getString("msg");

                        }


                        // The callback runs for every status, so the screen itself must check
                        // status before reading the other_ fields.
                        opponentsActivity.setResponseFindOtherUser(requestType, dataContainer);
                    }

                    // Types 55 and 56 read only status and call no screen. A body without status
                    // throws into the catch, where reportFailure ignores these types.
                    if (requestType == 55) {
                        System.out.println("response for find user=" + new String(response, "UTF-8"));
                        JSONObject jsonObject = new JSONObject(new String(response, "UTF-8"));
                        DataContainer dataContainer = new DataContainer();
                        dataContainer.status = jsonObject.getString("status");
                        if (jsonObject.getString("status").equals("1")) {

                        }

                    }

                    if (requestType == 56) {
                        System.out.println("response for find user=" + new String(response, "UTF-8"));
                        JSONObject jsonObject = new JSONObject(new String(response, "UTF-8"));
                        DataContainer dataContainer = new DataContainer();
                        dataContainer.status = jsonObject.getString("status");

                    }

                    // Type 57 needs callActivity. A toast appears only for status "1"; any other
                    // status is silent unless parsing throws.
                    if (requestType == 57) {
                        System.out.println("response for find user=" + new String(response, "UTF-8"));
                        JSONObject jsonObject = new JSONObject(new String(response, "UTF-8"));
                        DataContainer dataContainer = new DataContainer();

                        dataContainer.status = jsonObject.getString("status");
                        dataContainer.user_id = jsonObject.getString("user_id");
                        dataContainer.msg = jsonObject.getString("msg");

                        if (dataContainer.status.equals("1")) {
                            Toast.makeText(callActivity,
                                    "Session Closed", Toast.LENGTH_LONG).show();
                        }
                    }


                    // Type 58 requires status, user_id and msg but passes them nowhere.
                    if (requestType == 58) {
                        System.out.println("response for find user=" + new String(response, "UTF-8"));
                        JSONObject jsonObject = new JSONObject(new String(response, "UTF-8"));
                        DataContainer dataContainer = new DataContainer();
                        dataContainer.status = jsonObject.getString("status");
                        dataContainer.user_id = jsonObject.getString("user_id");
                        dataContainer.msg = jsonObject.getString("msg");
                    }


                } catch (Exception ex) {
                    // Catches the JSONException from a missing key or malformed body, the
                    // UnsupportedEncodingException declared by new String(bytes, "UTF-8"), and any
                    // exception thrown by a screen callback.
                    System.out.println(ex.toString());
                    reportFailure("Unexpected reply from the server");
                } finally {
                    // Runs after the try and after the catch alike, so the popup is cleared
                    // whether or not the reply was usable.
                    dismissDialog();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A timeout or HTTP error reaches the screen as a failed reply; a cancel reaches
                // no screen callback.
                dismissDialog();
                // The status code, error body and exception are ignored. Every failure cause
                // yields the same text.
                reportFailure("No answer from the server, please try again");
            }

            @Override
            public void onCancel() {
                // A cancelled request only clears the popup; reportFailure is deliberately not
                // called here.
                dismissDialog();
            }
        });

    }

    /**
     * Hands the screen that sent the request a reply with status "0" and msg, as its callback
     * shows a refusal. Types without a screen callback report nothing.
     */
    private void reportFailure(String msg) {
        DataContainer dataContainer = new DataContainer();
        dataContainer.status = "0";
        dataContainer.msg = msg;
        // Mirrors the success branches: for example, a timeout on type 57 shows "No answer from
        // the server, please try again" as a toast on callActivity, while type 54 sends it to
        // opponentsActivity.
        if (requestType == Constant.NEW_USER) {
            loginActivity.setResponse(requestType, dataContainer);
        } else if (requestType == Constant.UPDATE_USER) {
            loginActivity.setResponseUpdate(requestType, dataContainer);
        } else if (requestType == 54) {
            opponentsActivity.setResponseFindOtherUser(requestType, dataContainer);
        } else if (requestType == 57) {
            Toast.makeText(callActivity, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dismisses the window only while it is showing, then always drops the reference. An exception
     * from dismiss also drops it, so a repeated call finds null and does nothing.
     */
    public void dismissDialog() {
        try {
            if (popupWindow != null) {
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                popupWindow = null;
            }
        } catch (Exception ex) {
            popupWindow = null;
        }

    }

}
