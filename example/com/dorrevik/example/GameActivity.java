/*
 * Embeds the SDK in a one-screen host. onCreate builds a vertical column of buttons, one per SDK
 * job, then initialises the SDK with the four fixed credentials; resume, pause and destroy are
 * forwarded to the SDK as well. Each listener handed to the SDK appends a line to results, so the
 * list holds the SDK's answers in the order they arrive. press finds a button by its tag, which
 * addButton sets to the button's text, and clicks it, so a test can drive the screen the way a
 * player would.
 */
package com.dorrevik.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.InitListener;
import com.dorrevik.LoginInfo;
import com.dorrevik.LogoutListener;
import com.dorrevik.ResultListener;
import com.dorrevik.UserInfo;

import java.util.ArrayList;
import java.util.List;

/** A small game as it embeds the SDK: init in onCreate, resume, pause and destroy, a button per public job. */
public class GameActivity extends Activity {

    /**
     * These four values are passed, in this order, to Dorrevik.getInstance at the end of onCreate.
     */
    public static final String MERCHANT_ID = "1";
    public static final String APP_ID = "1001";
    public static final String SERVER_SEQ_NUM = "1";
    public static final String APP_KEY = "example-app-key";

    /** What came back from the SDK, in order. */
    public final List<String> results = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // Only the code is recorded; the LoginInfo payload is not read here.
        addButton(buttons, "Login", new View.OnClickListener() {
            public void onClick(View v) {
                Dorrevik.getInstance().openLoginDialog(GameActivity.this, new CallbackListener<LoginInfo>() {
                    public void callback(int code, LoginInfo data) {
                        results.add("login: " + code);
                    }
                });
            }
        });
        addButton(buttons, "Pay 6.00", new View.OnClickListener() {
            public void onClick(View v) {
                // The order number ends with the current time in milliseconds, so clicks in
                // different milliseconds send different numbers; the argument after it is an empty
                // string.
                Dorrevik.getInstance().openPaymentDialog(GameActivity.this, 6f, "60 gems", "60 gems for the hero",
                        "order-" + System.currentTimeMillis(), "", "1", "Zone 1", "r1", "Hero", result("payment"));
            }
        });
        addButton(buttons, "Member centre", new View.OnClickListener() {
            public void onClick(View v) {
                // No listener is passed, so this button never adds a line to results.
                Dorrevik.getInstance().openMemberCenterDialog(GameActivity.this);
            }
        });
        addButton(buttons, "User info", new View.OnClickListener() {
            public void onClick(View v) {
                Dorrevik.getInstance().getInfo(GameActivity.this, new CallbackListener<UserInfo>() {
                    public void callback(int code, UserInfo data) {
                        results.add("user info: " + code);
                    }
                });
            }
        });
        addButton(buttons, "Report role", new View.OnClickListener() {
            public void onClick(View v) {
                // One timestamp fills both the fifth and sixth arguments, so the two always carry
                // the same time.
                long now = System.currentTimeMillis();
                Dorrevik.getInstance().submitGameRoleData("1", "Zone 1", "r1", "Hero", now, now, "1",
                        new ResultListener() {
                            public void onResult(String result) {
                                results.add("role report: " + result);
                            }
                        });
            }
        });
        addButton(buttons, "Logout", new View.OnClickListener() {
            public void onClick(View v) {
                // Success and error each add their own line, and the error line includes the SDK's
                // message.
                Dorrevik.getInstance().logout(GameActivity.this, new LogoutListener() {
                    public void onLogoutSuccess() {
                        results.add("logout: ok");
                    }

                    public void onLogoutError(String msg) {
                        results.add("logout: " + msg);
                    }
                });
            }
        });
        addButton(buttons, "Exit", new View.OnClickListener() {
            public void onClick(View v) {
                Dorrevik.getInstance().openExitDialog(GameActivity.this, result("exit"));
            }
        });
        // Init runs last, after the buttons are shown; its completion adds "init: complete", which
        // a caller can wait for before pressing anything.
        setContentView(buttons);
        Dorrevik.getInstance(this, MERCHANT_ID, APP_ID, SERVER_SEQ_NUM, APP_KEY, new InitListener() {
            public void onInitComplete() {
                results.add("init: complete");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Dorrevik.getInstance().resume(this);
    }

    @Override
    protected void onPause() {
        // The SDK is paused before the platform pause and destroyed before the platform destroy,
        // while resume reaches it after super.
        Dorrevik.getInstance().pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Dorrevik.getInstance().destroy();
        super.onDestroy();
    }

    /** Clicks the button with this text, as a player would. */
    public void press(String text) {
        // This relies on addButton tagging each button with its text; text that matches no button
        // makes findViewWithTag return null, and performClick then throws NullPointerException.
        getWindow().getDecorView().findViewWithTag(text).performClick();
    }

    /**
     * Records "<job>: <code> <data>". For example, code 2000 with null data on the exit job is
     * recorded as "exit: 2000 null".
     */
    private CallbackListener<String> result(final String job) {
        return new CallbackListener<String>() {
            public void callback(int code, String data) {
                results.add(job + ": " + code + " " + data);
            }
        };
    }

    /**
     * The tag equals the label so that press can find the button by the text it shows.
     */
    private void addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button b = new Button(this);
        b.setText(text);
        b.setTag(text);
        b.setOnClickListener(listener);
        parent.addView(b);
    }
}
