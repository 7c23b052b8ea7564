/*
 * Robolectric tests of BillingManager driven by TestPlay, a BillingClient subclass whose replies
 * the tests set and which answers each listener before returning. setUp starts the server whose
 * recorded logs the tests read, builds a manager, swaps its billingClient for TestPlay and keeps
 * the pay callback's latest result in payResult. The tests cover connection retries, product
 * queries, the pay flow with verification and consumption, the mapping of failing Play codes to
 * TOPError codes, recovery of owned purchases, and logging when the callback is cleared. Stored
 * order rows are read back through TOPPayDBManager.
 */
package com.dradatro.topsdk.billing.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.bean.TOPOrderInfo;
import com.dradatro.topsdk.core.bean.TOPPayParameters;
import com.dradatro.topsdk.core.bean.TOPPaymentData;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.room.TOPPayDBManager;
import com.dradatro.topsdk.core.room.TOPPayEntity;
import com.dradatro.topsdk.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubs.TopStandInServer;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /** The test's own Play: reports what the test gives it. */
    static final class TestPlay extends BillingClient {
        /**
         * Products handed to every product query together with productCode. Tests fill or clear
         * them between calls to choose the reply.
         */
        List<ProductDetails> products = new ArrayList<>();
        int productCode = BillingResponseCode.OK;
        /**
         * Purchases returned by every queryPurchasesAsync call with OK, which the recovery tests
         * fill before the manager queries.
         */
        List<Purchase> owned = new ArrayList<>();
        /**
         * Purchase tokens in the order consumeAsync received them, so tests count or search this
         * list to see what was consumed.
         */
        List<String> consumed = new ArrayList<>();
        /**
         * Counts launchBillingFlow calls, and the flow does nothing else.
         */
        int launched;

        /**
         * Builds a BillingResult carrying only a response code, which the tests also use to feed
         * results straight to the manager's listener methods.
         */
        static BillingResult result(int code) {
            return BillingResult.newBuilder().setResponseCode(code).build();
        }

        /**
         * Answers on the calling thread before returning, so a test can assert right after the
         * manager call returns.
         */
        @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) {
            l.onProductDetailsResponse(result(productCode), products);
        }
        @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) {
            launched++;
            return result(BillingResponseCode.OK);
        }
        @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) {
            l.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned);
        }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) {
            consumed.add(p.getPurchaseToken());
            l.onConsumeResponse(result(BillingResponseCode.OK), p.getPurchaseToken());
        }
        /**
         * Setup always succeeds, and getConnectionState and isReady below report a connected,
         * ready client.
         */
        @Override public void startConnection(BillingClientStateListener l) {
            l.onBillingSetupFinished(result(BillingResponseCode.OK));
        }
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        /**
         * The remaining overrides only satisfy the abstract class, and none of them calls its
         * listener.
         */
        @Override public BillingResult isFeatureSupported(String f) { return null; }
        @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { return null; }
        @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { return null; }
        @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return null; }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { }
        @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { }
        @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { }
        @Override public void endConnection() { }
        @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { }
        @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { }
        @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { }
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { }
        @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { }
        @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) { }
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { }
        @Override public boolean isReady() { return true; }
    }

    private TopStandInServer server;
    private Activity activity;
    private TestPlay play;
    private BillingManager manager;
    /**
     * The last value the pay callback got, which is a TOPPaymentData on success, a TOPError on
     * failure, and null if nothing arrived.
     */
    private final AtomicReference<Object> payResult = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // Started before the manager exists, so logs uploaded while the manager is being built are
        // also recorded.
        server = StandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new BillingManager(RuntimeEnvironment.getApplication());
        play = new TestPlay();
        // Replaced right after construction, so every later Play call of the tests reaches
        // TestPlay.
        manager.billingClient = play;
        manager.setPayCallback(new TOPCallback<TOPPaymentData>() {
            @Override
            public void onSuccess(TOPPaymentData data) {
                payResult.set(data);
            }

            @Override
            public void onFailed(TOPError error) {
                payResult.set(error);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * ProductDetails has no public constructor, so its JSON constructor is reached by reflection.
     * The price of 4990000 micros divided by 1,000,000 is 4.99 USD, the amount the pay test
     * expects in the order row.
     */
    static ProductDetails product(String id) throws Exception {
        Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        return c.newInstance("{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"title\":\"Gems\",\"name\":\"Gems\","
                + "\"description\":\"100 gems\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":4990000,"
                + "\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$4.99\"}}");
    }

    /**
     * Builds a Purchase from JSON with the product fixed to gem_100. accountIds is raw JSON
     * appended inside the object, and state is the purchase state, 0 in paid and 4 in the pending
     * case.
     */
    static Purchase purchase(String orderId, String token, String accountIds, int state) throws Exception {
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.game\",\"productId\":\"gem_100\","
                + "\"purchaseTime\":1,\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token + "\"" + accountIds + "}", "sig");
    }

    static Purchase paid(String orderId, String token, String payId) throws Exception {
        // Adds the pay id and the prefixed value pay() stores with the order, so the purchase
        // carries its order id. For example, paid("GPA.1", "token-1", "order-1") carries order-1.
        return purchase(orderId, token, ",\"obfuscatedAccountId\":\"" + payId + "\",\"obfuscatedProfileId\":\"secret-" + payId + "\"", 0);
    }

    /**
     * Counts recorded log entries whose event field equals the given name.
     */
    private long logs(String event) {
        return server.logs().stream().filter(l -> event.equals(l.get("event"))).count();
    }

    /**
     * Reads an order row through the manager's callback and gives null when no row exists, while a
     * failure fails the test. The value is read right after the call, so the callback is expected
     * to have run by then.
     */
    private static TOPPayEntity row(String orderId) {
        AtomicReference<TOPPayEntity> row = new AtomicReference<>();
        TOPPayDBManager.getPayEntity(orderId, new TOPCallback() {
            @Override public void onSuccess(Object o) { row.set((TOPPayEntity) o); }
            @Override public void onFailed(TOPError e) { throw new AssertionError(e); }
        });
        return row.get();
    }

    private void pay(String payId) {
        // Starts a gem_100 purchase for the pay id, whose order info carries a second value made
        // of a fixed prefix and the id, and the row checks compare against that value.
        manager.startPay(activity, new TOPOrderInfo(payId, "secret-" + payId), new TOPPayParameters("gem_100"));
    }

    @Test
    public void initConnectsAndRetriesThreeTimesWithGrowingDelay() throws Exception {
        // Uses the shared instance that init creates, not the setUp manager, so it runs with its
        // own client rather than TestPlay.
        BillingManager.init(activity);
        BillingManager real = BillingManager.getInstance();
        // Play is unavailable here: the real client fails at once and a retry waits 1 s, then 5 s, then 25 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        // At 999 ms nothing has retried. At 1000 ms the first retry runs, and 5 s later, at 6000
        // ms in all, the second runs, so the count is 2.
        assertEquals(0, real.retryCount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, real.retryCount);
        // Another 60 s covers the third retry at 31 s (1 + 5 + 25) and shows that no fourth
        // follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(3, real.retryCount);
        // four failed setups, plus the one of setUp's manager before the test's Play replaced its client
        StandIn.await(() -> server.logs().stream().filter(l -> "code:3".equals(l.get("content"))).count() == 5);
    }

    @Test
    public void queryGivesProductJsonOrItsError() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // Each call overwrites result, so every assert checks only the latest call.
        TOPCallback<String> callback = new TOPCallback<String>() {
            @Override public void onSuccess(String json) { result.set(json); }
            @Override public void onFailed(TOPError error) { result.set(error); }
        };
        play.products.add(product("gem_100"));
        manager.querySkuDetails(activity, Collections.singletonList("gem_100"), callback);
        // Success gives product JSON that contains the product id.
        assertTrue(((String) result.get()).contains("gem_100"));

        play.products.clear();
        manager.querySkuDetails(activity, Collections.singletonList("gem_100"), callback);
        // OK with an empty product list is its own error, 70050.
        assertEquals(70050, ((TOPError) result.get()).getCode());

        play.productCode = BillingResponseCode.SERVICE_UNAVAILABLE;
        manager.querySkuDetails(activity, Collections.singletonList("gem_100"), callback);
        // Any other failing Play code comes back unchanged as the error code, for example
        // SERVICE_UNAVAILABLE.
        assertEquals(BillingResponseCode.SERVICE_UNAVAILABLE, ((TOPError) result.get()).getCode());
    }

    @Test
    public void payVerifiesConsumesAndDeletesTheRow() throws Exception {
        play.products.add(product("gem_100"));
        pay("order-1");
        // The flow launches once, and the order row already exists before any purchase result,
        // with the order's second value and the 4.99 price.
        assertEquals(1, play.launched);
        assertEquals("secret-order-1", row("order-1").secret);
        assertEquals(4.99, row("order-1").amount, 0.001);

        // The purchase result is delivered by calling the manager's listener method directly.
        manager.onPurchasesUpdated(TestPlay.result(BillingResponseCode.OK),
                Collections.singletonList(paid("GPA.1", "token-1", "order-1")));
        TOPPaymentData data = (TOPPaymentData) payResult.get();
        assertEquals("order-1", data.getPayId());
        assertEquals("GPA.1", data.getChannelOrderId());
        // Row deletion is awaited rather than asserted, since it may finish after the pay
        // callback.
        StandIn.await(() -> row("order-1") == null);
        assertEquals(Collections.singletonList("token-1"), play.consumed);
        // a delivered token is refused for another order, and consumed again for its own (a failed consumption)
        manager.handlePurchases(false, Collections.singletonList(paid("GPA.1", "token-1", "order-2")));
        // The refusal shows only as one verifyPurchase log, while the consumed list stays at one
        // token.
        StandIn.await(() -> logs("verifyPurchase") == 1);
        assertEquals(1, play.consumed.size());
        manager.handlePurchases(false, Collections.singletonList(paid("GPA.1", "token-1", "order-1")));
        StandIn.await(() -> play.consumed.size() == 2);
    }

    @Test
    public void eachFailingPlayCodeGivesItsErrorAndDeletesTheRow() throws Exception {
        // Pairs of a Play response code and the expected TOPError code. 99 stands for a code
        // outside the list and maps to 7027.
        int[][] mapping = {
                {BillingResponseCode.FEATURE_NOT_SUPPORTED, 7007}, {BillingResponseCode.SERVICE_DISCONNECTED, 7008},
                {BillingResponseCode.NETWORK_ERROR, 7404}, {BillingResponseCode.USER_CANCELED, 7009},
                {BillingResponseCode.SERVICE_UNAVAILABLE, 7010}, {BillingResponseCode.BILLING_UNAVAILABLE, 7011},
                {BillingResponseCode.ITEM_UNAVAILABLE, 7012}, {BillingResponseCode.DEVELOPER_ERROR, 7013},
                {BillingResponseCode.ERROR, 7014}, {BillingResponseCode.ITEM_NOT_OWNED, 7016}, {99, 7027}};
        play.products.add(product("gem_100"));
        // Each round uses its own order, so the row check covers only that round's order.
        for (int[] codes : mapping) {
            pay("order-" + codes[0]);
            // A failing code with a null purchase list is enough to produce the error and remove
            // the row.
            manager.onPurchasesUpdated(TestPlay.result(codes[0]), null);
            assertEquals(codes[1], ((TOPError) payResult.get()).getCode());
            assertNull(row("order-" + codes[0]));
        }
        // a failing product query maps the same way; OK with no product is 70050
        play.productCode = BillingResponseCode.USER_CANCELED;
        pay("order-q");
        assertEquals(7009, ((TOPError) payResult.get()).getCode());
        play.productCode = BillingResponseCode.OK;
        play.products.clear();
        pay("order-q");
        assertEquals(70050, ((TOPError) payResult.get()).getCode());
        // already owned is no failure: owned purchases are queried and recovered instead
        play.products.add(product("gem_100"));
        pay("order-owned");
        // Cleared so the null check below shows that recovering the owned purchase sent nothing to
        // the pay callback.
        payResult.set(null);
        play.owned.add(paid("GPA.9", "token-9", "order-owned"));
        manager.onPurchasesUpdated(TestPlay.result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        StandIn.await(() -> play.consumed.contains("token-9"));
        assertNull(payResult.get());
        // pending is reported as 7019
        manager.onPurchasesUpdated(TestPlay.result(BillingResponseCode.OK),
                Collections.singletonList(purchase("GPA.2", "token-2", "", 4)));
        assertEquals(7019, ((TOPError) payResult.get()).getCode());
    }

    @Test
    public void ownedPurchasesFoundAtConnectionAreRecovered() throws Exception {
        // Rows are inserted directly: order-7 also has its Google order id stored, and order-8 has
        // only its pay id and prefixed value.
        TOPPayDBManager.insert("order-7", "secret-7", "gem_100", "inapp", "USD", 4.99);
        TOPPayDBManager.updateChannelOrderId("order-7", "GPA.7");
        TOPPayDBManager.insert("order-8", "secret-order-8", "gem_100", "inapp", "USD", 4.99);
        // one purchase carries its order id, the other is found by its Google order id
        play.owned.add(purchase("GPA.7", "token-7", "", 0));
        play.owned.add(paid("GPA.8", "token-8", "order-8"));
        // Calling the setup listener leads to the owned purchase query that play.owned answers.
        manager.onBillingSetupFinished(TestPlay.result(BillingResponseCode.OK));
        StandIn.await(() -> row("order-7") == null && row("order-8") == null);
        // Both recovered purchases are consumed once each, giving two tokens.
        assertEquals(2, play.consumed.size());
        // Recovery at connection reports nothing to the pay callback.
        assertNull(payResult.get());
    }

    @Test
    public void clearedCallbackHearsNothingButResultsAreLogged() throws Exception {
        play.products.add(product("gem_100"));
        pay("order-c");
        // Clearing after the flow starts means the later result reaches no callback.
        manager.clearPayCallback();
        manager.onPurchasesUpdated(TestPlay.result(BillingResponseCode.USER_CANCELED), null);
        // The cancel is still logged with errorCode 7009, the same code the USER_CANCELED mapping
        // gives.
        StandIn.await(() -> server.logs().stream().anyMatch(l -> "7009".equals(l.get("errorCode"))));
        assertNull(payResult.get());
    }
}
