/*
 * Tests Google Play payments through Function against a PlayStore test double and a local
 * HttpServer that receives all plain HTTP traffic through the proxy properties. Every callback,
 * every URL the server receives and every consume the store performs are appended to seen. Each
 * test waits until the expected text appears there and sometimes checks how many entries arrived.
 * Purchases are signed with a fresh RSA key pair whose public half is given to initGooglePay, so a
 * forged signature is simply one made over other text.
 */
package com.belrador.gg.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belrador.gamesdk.Function;
import com.belrador.gamesdk.HttpUtils;
import com.belrador.gg.pay.util.Purchase;
import com.sun.net.httpserver.HttpServer;

import device.PlayStore;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    /** What the callback, the SDK server and the Play Store got. */
    final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    final GooglePayCallback callback = new GooglePayCallback() {
        public void initGooglePayError(String message) { seen.add("initGooglePayError " + message); }
        public void PayError(String message) { seen.add("PayError " + message); }
        public void PaySuccess(String orderId, String sku, long time, Purchase p) { seen.add("PaySuccess " + orderId + " " + sku + " " + time); }
    };
    /**
     * The purchase the store returns on the next buy: JSON, signature and token.
     */
    String[] next;
    final PlayStore store = new PlayStore() {
        @Override
        protected String[] pay(String sku, String developerPayload) { return next; }

        @Override
        public int consumePurchase(int version, String pkg, String token) {
            // Records the store's own answer, such as "consume t100 0", so the tests see which
            // tokens were used up.
            int r = super.consumePurchase(version, pkg, token);
            seen.add("consume " + token + " " + r);
            return r;
        }
    };
    KeyPair keys;
    String publicKey;
    final Function sdk = Function.getInstance();
    Activity act;
    HttpServer server;

    @Before
    public void start() throws Exception {
        // Port 0 picks a free port. Every request is recorded and answered with an empty 200, so
        // http1 returns "".
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            seen.add(x.getRequestURI().toString());
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        server.start();
        // Plain http requests go through this server as a proxy, so each recorded URI is the full
        // URL, host included.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        act = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Game id 5 and secret s3 are the values the key in the last test hashes.
        sdk.setSdkInfo("http://sdk.example/", 5, "s3");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** A purchase signed by the test's key, or carrying the signature of forged text. */
    String[] purchase(String sku, String token, String forged) throws Exception {
        // The token sits under purchaseToken, which Purchase falls back to when token is absent;
        // purchaseTime 15 shows up in PaySuccess.
        String json = "{\"orderId\":\"GPA.7\",\"productId\":\"" + sku + "\",\"purchaseTime\":15,\"purchaseToken\":\"" + token + "\"}";
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        // When forged is given, the signature covers that text instead of the JSON, so
        // verification fails.
        s.update((forged == null ? json : forged).getBytes());
        return new String[] {json, Base64.getEncoder().encodeToString(s.sign()), token};
    }

    /** A purchase made earlier and not consumed. */
    void own(String[] purchase) {
        next = purchase;
        // Calls getBuyIntent directly, so the store records the purchase without any buy screen.
        store.getBuyIntent(3, "", "", "inapp", "");
    }

    /** Runs the main looper until seen holds all parts (at most five seconds). */
    void await(String... parts) throws InterruptedException {
        // Runs up to 500 rounds of 10 ms. Worker threads post their results to the main looper,
        // which must be idled for those results to run.
        for (int i = 0; i < 500 && !Arrays.stream(parts).allMatch(seen.toString()::contains); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // If the parts never appear, the whole seen list becomes the failure message.
        assertTrue(seen.toString(), Arrays.stream(parts).allMatch(seen.toString()::contains));
    }

    void finishBuyScreen(int resultCode) {
        ShadowActivity.IntentForResult screen = shadowOf(act).getNextStartedActivityForResult();
        // The SDK must start the buy screen with request code 123456.
        assertEquals(123456, screen.requestCode);
        // The started intent's extras are sent back as the result data.
        shadowOf(act).callOnActivityResult(123456, resultCode, new Intent().putExtras(screen.intent));
    }

    @Test
    public void setupFailsWithoutBillingElseConsumesTheOwnedSignedPurchase() throws Exception {
        // Before PlayStore.install there is no billing service, so setup reports the failure.
        sdk.initGooglePay(act, publicKey, callback, List.of("gem100"));
        await("initGooglePayError Billing Unavailable");

        PlayStore.install(store);
        // Of the two owned purchases only gem100 carries a valid signature, so only t100 is
        // consumed. seen ends up holding just the setup error and that consume.
        own(purchase("gem50", "t50", "forged"));
        own(purchase("gem100", "t100", null));
        sdk.initGooglePay(act, publicKey, callback, List.of("gem50", "gem100"));
        await("consume t100 0");
        assertEquals(2, seen.size());
    }

    @Test
    public void buyReportsAndStartsTheBuyScreenWhoseCancelGivesPayError() throws Exception {
        PlayStore.install(store);
        sdk.initGooglePay(act, publicKey, callback, List.of());
        await();
        // Starting a buy reports status 0 to pay.php.
        sdk.GooglePayBuy("u1", "gem100", "0.99", "hero", "2");
        await("&status=0&");
        finishBuyScreen(Activity.RESULT_CANCELED);
        // Cancelling reaches the callback and is reported with status -1, with the message as
        // failreason and spaces encoded as +.
        await("PayError User cancelled", "&failreason=User+cancelled&status=-1&");
    }

    @Test
    public void purchaseSignedByTheKeySucceedsAndWrongSignatureIsRefused() throws Exception {
        PlayStore.install(store);
        sdk.initGooglePay(act, publicKey, callback, List.of());
        await();
        next = purchase("gem100", "t1", null);
        sdk.GooglePayBuy("u1", "gem100", "2", "hero", "2");
        finishBuyScreen(Activity.RESULT_OK);
        // A verified buy reports success, consumes t1, and sends status 1 with an empty
        // failreason. It also asks delivery.php to deliver to the app's package and logs the
        // purchase to Facebook at price 2 in USD.
        await("PaySuccess GPA.7 gem100 15", "consume t1 0", "&status=0&", "&orderid=GPA.7&failreason=&status=1&",
                "sdk.example/delivery.php?gameid=5&orderid=GPA.7&uid=u1&packname=com.telbetro.casual.Rat_Smash&productid=gem100&");
        assertTrue(ShadowLog.getLogsForTag("Facebook").stream().anyMatch(l -> l.msg.equals("logPurchase 2 USD")));

        seen.clear();
        next = purchase("gem100", "t1", "forged");
        sdk.GooglePayBuy("u1", "gem100", "0.99", "hero", "2");
        finishBuyScreen(Activity.RESULT_OK);
        // A forged signature yields only the start report, the PayError and the failure report,
        // with no consume or delivery.
        await("&status=0&", "PayError Purchase signature verification failed", "failreason=Purchase+signature+verification+failed&status=-1&");
        assertEquals(3, seen.size());
    }

    @Test
    public void consumeUsesUpThePurchaseAtThePlayStore() throws Exception {
        PlayStore.install(store);
        String[] bought = purchase("gem100", "t1", null);
        own(bought);
        sdk.initGooglePay(act, publicKey, callback, List.of());
        await();
        // The purchase is rebuilt from the owned JSON and signature and then consumed by its
        // token.
        sdk.GooglePayConsumeAysc(new Purchase(bought[0], bought[1]));
        await("consume t1 0");
    }

    @Test
    public void sdkServerGetsTheEncodedValuesAndTheirKey() throws Exception {
        sdk.initGooglePay(act, publicKey, callback, List.of());
        // With no store installed, billing setup fails, so the buy is reported at once with status
        // -2 and an empty orderid. The key hashes game id 5, the raw values in order, then -2 and
        // secret s3.
        sdk.GooglePayBuy("u1", "gem100", "0.99", "hero", "2");
        await("http://sdk.example/pay.php?gameid=5&uid=u1&rolename=hero&sid=2"
                + "&sku=gem100&price=0.99&orderid=&failreason=Error+checking+for+billing+v3+support&status=-2&key="
                + HttpUtils.MD5("5u1hero2gem1000.99Error checking for billing v3 support-2s3"));
    }
}
