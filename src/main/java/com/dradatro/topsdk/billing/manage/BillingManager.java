/*
 * Drives one-time in-app purchases through the Play Billing client. A single shared instance
 * connects as soon as it is created, retries the connection up to three times with growing delays,
 * and checks owned purchases once setup succeeds. startPay stores the order and its parameters,
 * then queries product details. launchPurchaseFlow records the order in the local pay database and
 * opens the purchase screen, with the order ID and pay secret carried as account and profile
 * identifiers. Results enter handlePurchases, which looks up the stored order and sends the
 * purchase to the server through verifyPurchase. Failures are mapped to SDK error codes, logged,
 * and passed to the pay callback on the UI thread when a live activity is held.
 */
package com.dradatro.topsdk.billing.manage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.dradatro.topsdk.billing.net.BillingApi;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.bean.TOPOrderInfo;
import com.dradatro.topsdk.core.bean.TOPPayParameters;
import com.dradatro.topsdk.core.bean.TOPPaymentData;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.room.TOPPayDBManager;
import com.dradatro.topsdk.core.room.TOPPayEntity;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Set only by init, so getInstance returns null until init has run.
     */
    private static BillingManager instance;

    public static BillingManager getInstance() {
        return instance;
    }

    /**
     * Checked again under the class lock so only the first call builds a client; later calls
     * ignore their context.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager(context);
                }
            }
        }
    }

    /**
     * Main-thread handler used only to schedule connection retries.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Delay before the next retry, multiplied by five each time one is scheduled: 1000, then 5000,
     * then 25000 ms.
     */
    private long retryDelayMs = 1000;
    /**
     * Incremented by RetryConnectionRunnable, not here; retries are scheduled only while this is
     * below three.
     */
    int retryCount;
    /**
     * Package-visible so the retry runnable and consumePurchase can reach the client directly.
     */
    BillingClient billingClient;
    /**
     * Receives payment results; every delivery also needs a live activity from getActivity.
     */
    TOPCallback<TOPPaymentData> payCallback;
    /**
     * Held weakly so a closed screen can be collected; each startPay and querySkuDetails call
     * replaces it.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Order of the latest startPay; read for the order ID in failure reports and for the pay
     * secret when launching and verifying.
     */
    private TOPOrderInfo orderInfo;
    private TOPPayParameters payParameters;


    /**
     * 初始化支付服务客户端实例
     */
    public BillingManager(Context context) {
        TOPLog.d("Creating Billing client.");
        retryCount = 0;
        billingClient = BillingClient
                .newBuilder(context)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(this)
                .build();

        // Connects at once; the outcome arrives in onBillingSetupFinished or
        // onBillingServiceDisconnected on this instance.
        billingClient.startConnection(this);
    }

    public final void clearPayCallback() {
        payCallback = null;
    }

    @Override
    public final void onBillingServiceDisconnected() {
        TOPLog.d("onServiceDisconnected");
        uploadPayLog("serviceConnection", "initPay", "", "", false, null, "");
        // 尝试重新启动服务连接
        if (retryCount < 3) {
            // Once three retries have run, no more are scheduled and the client stays
            // disconnected.
            handler.postDelayed(new RetryConnectionRunnable(this), retryDelayMs);
            retryDelayMs *= 5;
        }
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            TOPLog.d("Setup finished success");
            uploadPayLog("serviceConnection", "initPay", "", "", true, null, "");
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            // On a good connection, purchases the user already owns are queried;
            // PurchaseQueryListener handles the result.
            billingClient.queryPurchasesAsync(params, new PurchaseQueryListener(this));

        } else {
            TOPLog.d("Setup finished failed");
            // The response code is logged before retrying on the same schedule as a disconnect.
            uploadPayLog("serviceConnection", "initPay", "", "", false, null, "code:" + billingResult.getResponseCode());
            // 尝试重新启动服务连接
            if (retryCount < 3) {
                handler.postDelayed(new RetryConnectionRunnable(this), retryDelayMs);
                retryDelayMs *= 5;
            }
        }
    }


    /**
     * Handler to billing updates
     */
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        TOPLog.d("onPurchasesUpdate() responseCode: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // An OK result with no purchases is still reported as a failure (error 7018) against
            // the current order.
            if (purchases == null || purchases.isEmpty()) {
                TOPError error = TOPErrorUtils.getTopError(7018);
                String payId = orderInfo != null ? orderInfo.getOrderId() : "";
                String productId = payParameters != null ? payParameters.getProductId() : "";
                notifyPayFailed("payResult", error, payId, productId, "");
            } else {
                // true marks these as live results, so handlePurchases also reports success or
                // failure to the caller.
                handlePurchases(true, purchases);
            }
        } else {
            String payId = orderInfo != null ? orderInfo.getOrderId() : "";
            String productId = payParameters != null ? payParameters.getProductId() : "";
            // The current order and product are used because a failed result carries no purchase
            // to read them from.
            handleBillingResult("payResult", payId, productId, billingResult);
        }
    }

    /**
     * 消耗已购买的商品
     */
    static void consumePurchase(BillingManager manager, Purchase purchase, TOPPayEntity entity) {
        // Consumes by purchase token so the item can be bought again; ConsumeResultListener gets
        // the outcome along with the stored order entity.
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        manager.billingClient.consumeAsync(params, new ConsumeResultListener(manager, purchase, entity));
    }

    /**
     * 向服务端校验支付凭证
     */
    static void verifyPurchase(BillingManager manager, Purchase purchase, TOPPayEntity entity) {
        AccountIdentifiers account = purchase.getAccountIdentifiers();
        String payId;
        if (TextUtils.isEmpty(account != null ? account.getObfuscatedAccountId() : "")) {
            payId = entity != null ? entity.orderId : "";
        } else {
            payId = account.getObfuscatedAccountId();
        }
        String paySecret;
        // The pay secret comes from the profile ID, then the entity's secret, then the latest
        // startPay order. For example, a purchase with no profile ID and no entity uses the
        // current order's secret, or "" if there is none.
        if (TextUtils.isEmpty(account != null ? account.getObfuscatedProfileId() : "")) {
            paySecret = entity != null ? entity.secret : "";
        } else {
            paySecret = account.getObfuscatedProfileId();
        }
        if (TextUtils.isEmpty(paySecret)) {
            paySecret = manager.orderInfo != null ? manager.orderInfo.getPaySecret() : "";
        }
        BillingApi billingApi = BillingApi.getInstance();
        // Only the first product ID is sent; an empty product list gives "".
        String productId = !purchase.getProducts().isEmpty() ? purchase.getProducts().get(0) : "";
        billingApi.verifyPurchase(paySecret, payId, productId, purchase, new VerifyPurchaseCallback(manager, entity));
    }

    /**
     * The result is always logged, but it reaches the caller on the UI thread only when both the
     * callback and a live activity exist.
     */
    void notifyQueryOutSuccess(TOPCallback<String> callback, String productJson) {
        uploadPayLog("queryOutSuccess", "queryOutSuccess", "", "", true, null, productJson);
        try {
            if (callback != null && getActivity() != null) {
                getActivity().runOnUiThread(new SuccessCallbackRunnable(callback, productJson));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logged first, then delivered only under the same callback and activity conditions as the
     * success path.
     */
    void notifyQueryOutFailed(TOPError error, String productJson, TOPCallback<String> callback) {
        uploadPayLog("queryOutFailed", "queryOutFailed", "", "", false, error, productJson);
        try {
            if (callback != null && getActivity() != null) {
                getActivity().runOnUiThread(new FailureCallbackRunnable(callback, error));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Joins product IDs with "&" in list order. IDs a, b, c give "a&b&c"; a null or empty list
     * gives "".
     */
    String joinProductIds(List<ProductDetails> details) {
        StringBuffer ids = new StringBuffer();
        if (details != null) {
            for (int i = 0; i < details.size(); i++) {
                ids.append(details.get(i).getProductId());
                if (i < details.size() - 1) {
                    ids.append("&");
                }
            }
        }
        return ids.toString();
    }

    String orderIdOf(TOPPayEntity entity) {
        return entity != null ? entity.orderId : "";
    }

    /**
     * 发起支付
     *
     * @param payId              订单ID
     * @param productDetailsList 商品详情列表
     */
    void launchPurchaseFlow(String payId, List<ProductDetails> productDetailsList) {
        TOPLog.d("Launching in-app purchase flow.");
        String productIdsJson = joinProductIds(productDetailsList);

        // Any failure while recording the order is logged as error 7300, and the purchase flow
        // still launches.
        try {
            String paySecret = orderInfo != null ? orderInfo.getPaySecret() : "";

            String currencyCode = null;
            // If several products carry one-time offers, the last one's currency is kept; it stays
            // null if none do.
            for (ProductDetails details : productDetailsList) {
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                if (offerDetails != null) {
                    currencyCode = offerDetails.getPriceCurrencyCode();
                }
            }
            // Prices are summed in micros and divided by one million when stored: offers of 990000
            // and 1990000 micros store 2.98.
            long amount = 0L;
            for (ProductDetails details : productDetailsList) {
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                if (offerDetails != null) {
                    amount = amount + offerDetails.getPriceAmountMicros();
                }
            }
            // Stored before launch so the order and its secret can be found again by
            // handlePurchases when the result arrives.
            TOPPayDBManager.insert(payId, paySecret, productIdsJson, BillingClient.ProductType.INAPP, currencyCode, amount / 1000000d);
        } catch (Exception e) {
            e.printStackTrace();
            uploadPayLog("pay", "dbError", payId, productIdsJson, false, new TOPError(7300, e.getMessage()), "insert");
        }

        // 组合更多支付参数
        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        for (ProductDetails details : productDetailsList) {
            BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(details)
                    .build();
            productDetailsParamsList.add(productDetailsParams);
        }
        // The order ID and pay secret travel with the purchase as account and profile identifiers;
        // handlePurchases and verifyPurchase read them back.
        BillingFlowParams flowParams = BillingFlowParams
                .newBuilder()
                // 参数1：订单ID
                .setObfuscatedAccountId(payId)
                // 参数2：支付密钥
                .setObfuscatedProfileId(orderInfo != null ? orderInfo.getPaySecret() : "")
                // 参数3：商品详情参数列表
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Without a live activity the flow is not started, and error 7017 is reported.
        if (getActivity() != null) {
            // launchBillingFlow从设备上调用Google Play商店以处理交易。
            BillingResult result = billingClient.launchBillingFlow(getActivity(), flowParams);
            // OK only means the purchase screen opened; the outcome arrives later in
            // onPurchasesUpdated.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                uploadPayLog("launchBillingFlow", "launch", payId, productIdsJson, true, null, new Gson().toJson(productDetailsList));
            } else {
                // A launch failure also deletes the stored order through handleBillingResult.
                handleBillingResult("launchBillingFlow", payId, productIdsJson, result);
            }
        } else {
            notifyPayFailed("launchBillingFlow", TOPErrorUtils.getTopError(7017), payId, productIdsJson, new Gson().toJson(productDetailsList));
        }
    }

    public final void setPayCallback(TOPCallback<TOPPaymentData> callback) {
        payCallback = callback;
    }

    /**
     * 开始支付
     *
     * @param payParameters 支付参数
     */
    public final void startPay(Activity activity, TOPOrderInfo orderInfo, TOPPayParameters payParameters) {
        // Stored before the asynchronous query because launchPurchaseFlow and onPurchasesUpdated
        // read them later; a second call replaces them.
        this.orderInfo = orderInfo;
        this.payParameters = payParameters;
        this.activityRef = new WeakReference<>(activity);

        List<String> productIds = new ArrayList<>();
        // payParameters must be non-null; only its single product ID is queried.
        productIds.add(payParameters.getProductId());

        String payId = this.orderInfo != null ? this.orderInfo.getOrderId() : "";
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        // ProductDetailsListener receives the result together with the order ID and the requested
        // IDs.
        billingClient.queryProductDetailsAsync(params, new ProductDetailsListener(this, payId, productIds));
    }

    /**
     * 查询商品列表信息
     *
     * @param activity Activity
     * @param skuList  商品列表
     * @param callback 回调（回调给外部的调用者)
     */
    public final void querySkuDetails(Activity activity, List<String> skuList, TOPCallback<String> callback) {
        // 这里写死了productType为inapp
        activityRef = new WeakReference<>(activity);
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        if (skuList != null) {
            for (String sku : skuList) {
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            }
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // On success the details are returned as a Gson JSON array; an empty result
                    // reports error 70050 with the requested IDs as JSON.
                    if (!skuDetailsList.isEmpty()) {
                        String productJson = new Gson().toJson(skuDetailsList);
                        notifyQueryOutSuccess(callback, productJson);
                    } else {
                        TOPLog.d("No product found !");
                        notifyQueryOutFailed(TOPErrorUtils.getTopError(70050), new Gson().toJson(skuList), callback);
                    }
                } else {
                    TOPLog.d("sku query failed for type: " + BillingClient.ProductType.INAPP + ". Error code: " + billingResult.getResponseCode());
                    // Other response codes are passed straight to getTopError as the error code.
                    notifyQueryOutFailed(TOPErrorUtils.getTopError(billingResult.getResponseCode()), new Gson().toJson(skuList), callback);
                }
            }
        });
    }

    /**
     * Handles the logic for processing an incoming purchase.
     *
     * @param reportResult indicates if the result of this call should be broadcasted
     * @param purchases    a list of Purchases returned by Google Play.
     */
    void handlePurchases(boolean reportResult, List<Purchase> purchases) {
        // Each purchase is handled on its own. PENDING and unknown states report failures only
        // when reportResult is true.
        for (Purchase purchase : purchases) {
            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.PURCHASED:
                    // Live results also log success, look up the stored order through
                    // PayEntityCallback and post PaySuccessRunnable to the UI thread. Each step
                    // catches its own exceptions, so one failing does not stop the other.
                    if (reportResult) {
                        String payId = "";
                        String products = joinPurchaseProducts(purchase);
                        final AccountIdentifiers account = purchase.getAccountIdentifiers();
                        if (account != null) {
                            payId = account.getObfuscatedAccountId();
                        }
                        try {
                            uploadPayLog("paySuccess", "payResult", payId, products, true, null, purchase.getOriginalJson());
                            //查询数据,是否存在订单、商品、以及密码字符串
                            TOPPayDBManager.getPayEntity(payId, new PayEntityCallback(purchase, products));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (payCallback != null && getActivity() != null) {
                                getActivity().runOnUiThread(new PaySuccessRunnable(purchase, this, products, payId));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs for every purchased item, live or queried. Both lookup paths below end
                    // in verifyPurchase.
                    final AccountIdentifiers account = purchase.getAccountIdentifiers();
                    String payId = account == null ? "" : account.getObfuscatedAccountId();
                    String products = joinPurchaseProducts(purchase);
                    // An empty order ID means the purchase carries no launch identifiers. The
                    // stored order is then matched by the Play order ID, and the match is logged
                    // as a guess.
                    if (TextUtils.isEmpty(payId)) {
                        //上报猜单日志
                        uploadPayLog("guess", "guessOrder", payId, products, true, null, purchase.getOriginalJson());
                        //通过渠道订单号来查询订单
                        TOPPayDBManager.getPayEntityByChannelOrderId(purchase.getOrderId(), new GuessOrderQueryCallback(purchase, this, payId, products));
                    } else {
                        TOPPayDBManager.getPayEntity(payId, new DbOrderQueryCallback(purchase, this, payId, products));
                    }
                    break;
                // Pending purchases are not verified; a live one reports error 7019.
                case Purchase.PurchaseState.PENDING:
                    TOPLog.d("Received a purchase of SKU: " + joinPurchaseProducts(purchase));
                    if (reportResult) {
                        TOPError error = new TOPError(7019, "received a purchase of state is " + purchase.getPurchaseState());
                        notifyPayFailed("receipt", error, purchase.getAccountIdentifiers() != null ? purchase.getAccountIdentifiers().getObfuscatedAccountId() : "", joinPurchaseProducts(purchase), purchase.getOriginalJson());
                    }
                    break;
                // Unspecified or unknown states are not verified; a live one reports error 7014.
                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                default:
                    TOPLog.d("Received a purchase of SKU: " + joinPurchaseProducts(purchase));
                    if (reportResult) {
                        //未定义的错误
                        TOPError error = new TOPError(7014, "received a purchase of state is " + purchase.getPurchaseState());
                        notifyPayFailed("receipt", error, purchase.getAccountIdentifiers() != null ? purchase.getAccountIdentifiers().getObfuscatedAccountId() : "", joinPurchaseProducts(purchase), purchase.getOriginalJson());
                    }
            }
        }
    }

    /**
     * Maps a Play response code to an SDK error, then logs and reports it. After the switch, the
     * stored row for payId is deleted in every case, including ITEM_ALREADY_OWNED.
     */
    void handleBillingResult(String event, String payId, String productId, BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String log = "code:" + billingResult.getResponseCode() + "msg:" + billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                TOPLog.d("Billing feature is not supported on your device");
                notifyPayFailed(event, TOPErrorUtils.getTopError(7007), payId, productId, log);
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                TOPLog.d("Service disconnected");
                notifyPayFailed(event, TOPErrorUtils.getTopError(7008), payId, productId, log);
                break;
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                TOPLog.d("network error");
                notifyPayFailed(event, TOPErrorUtils.getTopError(7404), payId, productId, log);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                //pay cancel
                TOPLog.d("User has cancelled Purchase!");
                notifyPayFailed(event, TOPErrorUtils.getTopError(7009), payId, productId, log);
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                TOPLog.d("Service unavailable");
                notifyPayFailed(event, TOPErrorUtils.getTopError(7010), payId, productId, log);
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                TOPLog.d("Billing unavailable. Make sure your Google Play app is setup correctly");
                notifyPayFailed(event, TOPErrorUtils.getTopError(7011), payId, productId, log);
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                //product can't buy
                TOPLog.d("Product is not available for purchase");
                notifyPayFailed(event, TOPErrorUtils.getTopError(7012), payId, productId, log);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                TOPLog.d("Developer error");
                notifyPayFailed(event, TOPErrorUtils.getTopError(7013), payId, productId, log);
                break;
            case BillingClient.BillingResponseCode.ERROR:
                //this mean fatal error
                TOPLog.d("fatal error during API action");
                notifyPayFailed(event, TOPErrorUtils.getTopError(7014), payId, productId, log);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                //this time can query Purchases, and check product is need consume
                TOPLog.d("Failure to purchase since item is already owned");
                // No failure is reported here; owned purchases are queried again and handled by
                // PurchaseQueryListener.
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchaseQueryListener(this));
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                TOPLog.d("Failure to consume since item is not owned");
                notifyPayFailed(event, TOPErrorUtils.getTopError(7016), payId, productId, log);
                break;
            // Any code not listed above becomes error 7027.
            default:
                TOPLog.d("Billing unavailable. Please check your device");
                notifyPayFailed(event, TOPErrorUtils.getTopError(7027), payId, productId, log);
                break;
        }

        // An empty order ID skips the delete; a failed delete is logged as error 7300 and not
        // rethrown.
        if (!TextUtils.isEmpty(payId)) {
            try {
                TOPPayDBManager.deleteFormOrderId(payId);
            } catch (Exception e) {
                e.printStackTrace();
                uploadPayLog("dbDataDelete", "dbError", payId, productId, false, new TOPError(7300, e.getMessage()), "deleteFormOrderId");
            }
        }
    }

    /**
     * Same "&" join as joinProductIds, but over a purchase's product IDs; a null purchase gives
     * "".
     */
    static String joinPurchaseProducts(Purchase purchase) {
        StringBuffer ids = new StringBuffer();
        if (purchase != null) {
            List<String> products = purchase.getProducts();
            for (int i = 0; i < products.size(); i++) {
                ids.append(products.get(i));
                if (i < products.size() - 1) {
                    ids.append("&");
                }
            }
        }
        return ids.toString();
    }

    /**
     * Every failure is logged here first; the callback runs only when both the callback and a live
     * activity exist.
     */
    final void notifyPayFailed(String event, final TOPError error, String payId, String productId, String content) {
        //支付失败的点要统一上报
        uploadPayLog(event, "payResult", payId, productId, false, error, content);
        try {
            if (payCallback != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        payCallback.onFailed(error);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the activity only if it is still referenced and not finishing. Otherwise it returns
     * null, and callers skip their UI callbacks.
     */
    private Activity getActivity() {
        if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * Never throws: logging errors are printed and dropped. The trace ID comes from Constants, and
     * the amount is always sent as 0.
     */
    static void uploadPayLog(String event, String group, String payId, String productId, boolean isSuccess, TOPError error, String content) {
        try {
            TOPLogEventUtils.uploadPayLog(event, group, "", Constants.traceId, payId, productId, 0, isSuccess, error, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
