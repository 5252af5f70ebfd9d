/*
 * Checks the AppsFlyer side of ThirdPtfMgr by what gets logged. Init must send the conversion data
 * to the game once. Event values must reach the AppsFlyer log as JSON, with numbers, strings and
 * nested objects kept as they are. Each event sent shows up under the tag AppsFlyer as "logEvent",
 * then the name, then its values.
 */
package com.gartaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AppsflyerTest extends GameTestBase {

    /** The values AppsFlyer recorded for the event, or null if it was not sent. */
    private static JSONObject logged(String eventName) throws Exception {
        // The trailing space keeps af_log from matching af_login. The first match wins, so a name
        // logged twice gives its oldest values.
        String prefix = "logEvent " + eventName + " ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            if (item.msg.startsWith(prefix)) return new JSONObject(item.msg.substring(prefix.length()));
        }
        return null;
    }

    @Test
    public void initSendsTheConversionDataOnce() throws Exception {
        ThirdPtfMgr.InitAppsflyer("dev-key");
        idle();
        JSONObject data = last("GeneralInfoCallback");
        assertEquals("1", data.getString("my_event_type"));
        assertEquals("Organic", data.getString("af_status"));
        assertTrue(data.getBoolean("is_first_launch"));

        ThirdPtfMgr.InitAppsflyer("other-key");
        idle();
        // A second init, even with another key, must not deliver the conversion data a second
        // time.
        assertEquals(1, received("GeneralInfoCallback").size());
    }

    @Test
    public void eventValuesKeepTheirTypes() throws Exception {
        ThirdPtfMgr.AppsflyerLogEvent("af_purchase",
                "{\"af_revenue\":9.99,\"af_quantity\":2,\"af_currency\":\"USD\",\"af_content\":{\"id\":\"gem1\"}}");
        JSONObject values = logged("af_purchase");
        // Comparing with a Double here, and with an Integer below, proves the numbers were not
        // turned into strings.
        assertEquals(9.99, values.get("af_revenue"));
        assertEquals(2, values.get("af_quantity"));
        assertEquals("USD", values.get("af_currency"));
        assertEquals("gem1", values.getJSONObject("af_content").getString("id"));
    }

    @Test
    public void emptyValuesSendTheEventBareAndBadJsonSendsNothing() throws Exception {
        ThirdPtfMgr.AppsflyerLogEvent("af_login", "");
        assertEquals(0, logged("af_login").length());
        ThirdPtfMgr.AppsflyerLogEvent("af_bad", "{not json");
        assertNull(logged("af_bad"));
    }
}
