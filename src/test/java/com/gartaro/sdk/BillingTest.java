/*
 * Drives Google Play billing through ThirdPtfMgr against the stub BillingClient and checks the
 * prices, paid orders and left-over purchases that the game receives. The stub answers only on the
 * main looper, so every call is followed by idle(). BillingClient.failNextSetup and payNextFlow
 * set how the stub's next setup or flow ends, so they must be called before that step.
 */
package com.gartaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.android.billingclient.api.BillingClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends GameTestBase {
    private static final String GEM = "com.bravador.bdm.gem";
    private static final String GOLD = "com.bravador.bdm.gold";
    /**
     * Pays for GEM + 3. The tests expect this pid and orderid o42 back in PaySuccessCallback.
     */
    private static final String ORDER = "{\"pid\":\"" + GEM + "3\",\"uid\":\"u7\",\"orderid\":\"o42\"}";

    private static void connect() {
        ThirdPtfMgr.SDKInit();
        idle();
    }

    @Test
    public void sdkInitConnectsAndAnswersAListGivenBefore() throws Exception {
        ThirdPtfMgr.QueryProductInfo("[\"" + GEM + "1\",\"" + GOLD + "1\"]");
        // Before SDKInit there is no client, so nothing is answered yet. The list must still be
        // answered once connect() finishes setup.
        assertTrue(received("AllProductInfoCallback").isEmpty());
        connect();
        assertTrue(GoogleBillingManager.getInstance().isReady());
        JSONObject prices = last("AllProductInfoCallback");
        assertEquals(2, prices.length());
        assertEquals("US$0.99", prices.getString(GEM + "1"));
        assertEquals("$0.99", prices.getString(GOLD + "1"));
    }

    @Test
    public void moreThanFifteenIdsEndInOneCallbackWithEveryPrice() throws Exception {
        connect();
        JSONArray ids = new JSONArray();
        // Nine of each gives 18 ids, more than fifteen, which must still arrive as one callback
        // holding all 18 prices.
        for (int i = 1; i <= 9; i++) ids.put(GEM + i).put(GOLD + i);
        ThirdPtfMgr.QueryProductInfo(ids.toString());
        idle();
        assertEquals(1, received("AllProductInfoCallback").size());
        JSONObject prices = last("AllProductInfoCallback");
        assertEquals(18, prices.length());
        assertEquals("US$99.99", prices.getString(GEM + "9"));
    }

    @Test
    public void unknownProductsGiveNothingAndBadJsonLeavesLaterQueriesWorking() throws Exception {
        connect();
        ThirdPtfMgr.QueryProductInfo("[\"no.such.product\",\"com.bravador.bdm.vip\"]");
        idle();
        ThirdPtfMgr.QueryProductInfo("not json");
        idle();
        // Neither unknown ids nor unparsable JSON may produce a callback, not even an empty one.
        assertTrue(received("AllProductInfoCallback").isEmpty());

        ThirdPtfMgr.QueryProductInfo("[\"" + GEM + "2\"]");
        idle();
        assertEquals("US$1.99", last("AllProductInfoCallback").getString(GEM + "2"));
    }

    @Test
    public void payBeforeTheClientIsReadyShowsAToast() {
        ThirdPtfMgr.Pay(ORDER);
        assertEquals("The payment environment is not initialized！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidGivesNothingAndPaidIsConsumedAndReported() throws Exception {
        connect();
        ThirdPtfMgr.Pay(ORDER);
        idle();
        // With no payNextFlow call the stub ends the flow unpaid, so nothing is reported.
        assertTrue(received("PaySuccessCallback").isEmpty());

        BillingClient.payNextFlow(false);
        ThirdPtfMgr.Pay(ORDER);
        idle();
        JSONObject paid = last("PaySuccessCallback");
        assertEquals(GEM + "3", paid.getString("pid"));
        assertEquals("o42", paid.getString("orderid"));
        assertFalse(paid.getString("prepay_id").isEmpty());

        // The purchase was consumed, so the left-over query finds nothing and the count stays at
        // one.
        ThirdPtfMgr.queryFailOrder("inapp");
        idle();
        assertEquals(1, received("PaySuccessCallback").size());
    }

    @Test
    public void queryFailOrderConsumesAndReportsAPurchaseLeftOver() throws Exception {
        connect();
        // Cut short means the stub keeps the purchase but never tells the listener, so only
        // queryFailOrder can report it.
        BillingClient.payNextFlow(true);
        ThirdPtfMgr.Pay(ORDER);
        idle();
        assertTrue(received("PaySuccessCallback").isEmpty());

        ThirdPtfMgr.queryFailOrder("inapp");
        idle();
        assertEquals("o42", last("PaySuccessCallback").getString("orderid"));
    }

    @Test
    public void failedSetupAndDisconnectConnectAgainAndReportLeftOvers() throws Exception {
        BillingClient.failNextSetup();
        connect();
        assertFalse(GoogleBillingManager.getInstance().isReady());
        // Nothing here calls connect again, so readiness must come from a reconnect that the
        // manager makes on its own.
        awaitReady(15000);

        BillingClient.payNextFlow(true);
        ThirdPtfMgr.Pay(ORDER);
        idle();
        // Simulates the service dropping the connection. After reconnecting, the manager must
        // report the purchase that the cut-short flow left.
        GoogleBillingManager.getInstance().getBillingClient().disconnect();
        idle();
        assertFalse(GoogleBillingManager.getInstance().isReady());
        awaitReady(10000);
        assertEquals("o42", last("PaySuccessCallback").getString("orderid"));
    }

    /**
     * Polls every 100 ms of wall-clock time and runs the main looper each round, so that posted
     * work can happen. It stops when the manager is ready or the timeout passes, and the final
     * idle delivers what the connection posted.
     */
    private static void awaitReady(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!GoogleBillingManager.getInstance().isReady() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            idle();
        }
        idle();
        assertTrue(GoogleBillingManager.getInstance().isReady());
    }

    @Test
    public void playServicesAreAvailableOnlyWhenInstalled() {
        // Robolectric's package manager starts without com.google.android.gms installed, so the
        // check is false until the package is added.
        assertFalse(GoogleBillingManager.isGooglePlayServicesAvailable(activity));
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(gms);
        assertTrue(GoogleBillingManager.isGooglePlayServicesAvailable(activity));
    }
}
