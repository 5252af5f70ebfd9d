/*
 * Checks Facebook login end to end. FacebookLogin starts a login screen for result, the test
 * answers it as Android would, and MainActivity's onActivityResult carries that answer to the
 * Facebook manager. The game gets CallUniversalSdkMethod with type 1 on success, 2 on cancel and 3
 * on error, and a success also sends LoginSuccessCallback.
 */
package com.gartaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class FacebookLoginTest extends GameTestBase {

    @Before
    public void initSdk() {
        ThirdPtfMgr.SDKInit();
        idle();
    }

    /** The login screen answers as a user would; Android hands the answer to the activity. */
    private void login(int resultCode, Intent answer) {
        ThirdPtfMgr.FacebookLogin("");
        // The login screen is whatever activity FacebookLogin started for result. Answering that
        // same intent routes the result back through MainActivity.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, resultCode, answer);
    }

    @Test
    public void signingInReportsTheUserAndASecondLoginStartsAfresh() throws Exception {
        login(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "U"));
        assertEquals("{\"type\":\"1\"}", last("CallUniversalSdkMethod").toString());
        assertEquals("{\"nick\":\"\",\"id\":\"\",\"access\":{\"type\":\"2\",\"userId\":\"U\"}}",
                last("LoginSuccessCallback").toString());

        // A second login must report its own user, not repeat the first one's.
        login(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "V"));
        List<JSONObject> logins = received("LoginSuccessCallback");
        assertEquals(2, logins.size());
        assertEquals("V", logins.get(1).getJSONObject("access").getString("userId"));
    }

    @Test
    public void cancelAndErrorAreReported() throws Exception {
        login(Activity.RESULT_CANCELED, null);
        assertEquals("{\"type\":\"2\"}", last("CallUniversalSdkMethod").toString());

        login(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "network down"));
        JSONObject error = last("CallUniversalSdkMethod");
        assertEquals("3", error.getString("type"));
        assertTrue(error.getString("msg").contains("network down"));
        // Neither the cancel nor the error may send LoginSuccessCallback.
        assertTrue(received("LoginSuccessCallback").isEmpty());
    }
}
