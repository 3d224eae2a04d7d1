package ralritix.finads.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.happyzoo.transparentscreen.MainActivity;
import com.ironsource.mobilcore.MobileCore;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Needs the config server stand-in: python3 -m http.server 8080 --directory stubs/server */
@RunWith(RobolectricTestRunner.class)
public class RedAlertManagerTest {

    private final List<Boolean> results = new ArrayList<>();
    private final RedAlertManager.RedAlertCallback listener = new RedAlertManager.RedAlertCallback() {
        @Override
        public void onResult(boolean success) {
            results.add(success);
        }
    };

    @Before
    public void resetStaticState() throws Exception {
        setStatic(RedAlertManager.class, "serverResponded", false);
        setStatic(RedAlertManager.class, "marketUrl", null);
        setStatic(MobileCore.class, "offerwallReady", false);
        Config.serverUrl = "http://localhost:8080/";
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    private static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static RAActivity openRA(Activity app, int state) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RAActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(state, intent.getIntExtra("state", 0));
        return Robolectric.buildActivity(RAActivity.class, intent).setup().get();
    }

    /** Lets the server reply arrive and the manager's 500 ms re-checks run. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(done.getAsBoolean());
    }

    private static AlertDialog upgradePrompt() throws InterruptedException {
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("A new version"));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void launchOffersTheServersPackageAndCountsStarts() throws Exception {
        MainActivity main = launch();
        RAActivity ra = openRA(main, 1);

        click(upgradePrompt(), DialogInterface.BUTTON_POSITIVE);

        assertEquals("market://details?id=com.example.offer", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(logged("MainActivity", "result: true"));
        assertTrue(ra.isFinishing());

        launch();
        assertEquals(2, prefs().getInt("start_no", 0));
    }

    @Test
    public void noThanksReportsTrueWithoutMarketPage() throws Exception {
        MainActivity main = launch();
        RAActivity ra = openRA(main, 1);

        click(upgradePrompt(), DialogInterface.BUTTON_NEGATIVE);

        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(logged("MainActivity", "result: true"));
        assertTrue(ra.isFinishing());
    }

    @Test
    public void nothingToOfferClosesTheScreenWithoutMarketPage() throws Exception {
        String[][] replies = {{"500", "{\"u\": \"com.example.offer\"}"}, {"200", "{}"}, {"200", "not json"}};
        for (String[] reply : replies) {
            resetStaticState();
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = reply[1].getBytes();
                exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            Config.serverUrl = "http://localhost:" + server.getAddress().getPort() + "/";
            try {
                MainActivity main = launch();
                RAActivity ra = openRA(main, 1);
                waitFor(ra::isFinishing);
                assertNull(shadowOf(main).getNextStartedActivity());
            } finally {
                server.stop(0);
            }
        }
    }

    @Test
    public void nullActivityOrListenerFailsAtOnce() {
        Activity main = Robolectric.buildActivity(MainActivity.class).get();
        assertThrows(AssertionError.class, () -> RedAlertManager.initialize(null, false, listener));
        assertThrows(AssertionError.class, () -> RedAlertManager.initialize(main, false, null));
    }

    @Test
    public void ratePromptYesOpensOwnMarketPageAndNeverReturns() throws Exception {
        prefs().edit().putInt("start_no", 49).commit();
        MainActivity main = launch();
        openRA(main, 1);

        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate application!", message(rate));
        click(rate, DialogInterface.BUTTON_POSITIVE);

        assertEquals("market://details?id=com.happyzoo.transparentscreen", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(1, prefs().getInt("rate_page_shown", 0));
        upgradePrompt();

        openRA(launch(), 1);
        assertNotEquals("Rate application!", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void ratePromptNoGoesOnToTheInterstitial() throws Exception {
        prefs().edit().putInt("start_no", 49).commit();
        MobileCore.refreshOffers();
        openRA(launch(), 1);

        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

        assertTrue(logged("MobileCore", "offer wall shown"));
        upgradePrompt();
    }

    @Test
    public void interstitialNotReadyRefreshesOffersAndReportsFalse() {
        RedAlertManager.showInterstitialAd(Robolectric.buildActivity(MainActivity.class).get(), listener);

        assertEquals(List.of(false), results);
        assertTrue(MobileCore.isOfferwallReady());
    }

    @Test
    public void directStartShowsTheInterstitialWithoutCountingAStart() {
        MobileCore.refreshOffers();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        RedAlertManager.initialize(main, true, listener);

        RAActivity ra = openRA(main, 11);

        assertEquals(0, prefs().getInt("start_no", 0));
        assertTrue(logged("MobileCore", "offer wall shown"));
        assertTrue(ra.isFinishing());
    }

    @Test
    public void exitShowsTheInterstitialAndClosesTheApp() {
        MobileCore.refreshOffers();
        MainActivity main = launch();
        shadowOf(main).getNextStartedActivity();

        main.onBackPressed();
        RAActivity ra = openRA(main, 3);

        assertTrue(logged("MobileCore", "offer wall shown"));
        assertTrue(ra.isFinishing());
        assertTrue(main.isFinishing());

        RedAlertManager.onExit(null);
        openRA(main, 3);
    }

    @Test
    public void offerWallOnDemandShowsWhenReadyAndAStartAppAd() {
        MainActivity main = launch();

        RedAlertManager.showOfferWall(main);

        assertTrue(logged("MobileCore", "offer wall shown"));
        assertTrue(logged("StartAppAd", "ad shown"));
    }
}
