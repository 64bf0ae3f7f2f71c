/*
 * Tests SigninWebViewActivity alone, driving its WebView client and JavaScript bridge through
 * Robolectric shadows. Malformed result pages and the bridge's back call both end it with
 * RESULT_FIRST_USER, while pages other than the result page leave it open.
 */
package com.selranex.zombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class SigninWebViewActivityTest {
    /**
     * A game activity is started first, so GameContext holds a game activity and a publisher as it
     * does in the game.
     */
    @Before
    public void startGame() {
        Robolectric.buildActivity(ZombieActivity.class).setup();
    }

    private static SigninWebViewActivity openSignin() {
        // Empty uid and token, as for a player with no stored credentials.
        Intent intent = new Intent().putExtra("uid", "").putExtra("token", "");
        return Robolectric.buildActivity(SigninWebViewActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity signin) {
        return signin.findViewById(R.id.apple_signin_webview);
    }

    @Test
    public void badResultPagesReturnFirstUserWithAToast() {
        // Each case pairs the query after the result path with its expected toast. An empty token
        // value or no query at all reads as invalid, and a missing uid or token is named. None of
        // them puts gameUid in the result.
        String[][] cases = {
                {"?uid=5&token=", "Parse signin error, Invalid query string"},
                {"", "Parse signin error, Invalid query string"},
                {"?token=t1&gameUid=g1", "Parse signin error, No userId in query string"},
                {"?uid=u1&gameUid=g1", "Parse signin error, No token in query string"},
        };
        for (String[] c : cases) {
            SigninWebViewActivity signin = openSignin();
            shadowOf(webView(signin)).getWebViewClient().onPageFinished(webView(signin),
                    "https://link.example/user/service/ret.php" + c[0]);
            assertTrue(signin.isFinishing());
            assertEquals(Activity.RESULT_FIRST_USER, shadowOf(signin).getResultCode());
            assertFalse(shadowOf(signin).getResultIntent().hasExtra("gameUid"));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void otherPagesAreNotAResult() {
        SigninWebViewActivity signin = openSignin();
        WebView webView = webView(signin);
        // One page has the result path on another host; the other has the right host with the
        // login path. Neither ends the activity.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://other.example/user/service/ret.php?uid=u&token=t");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://link.example/user/service/login.php?uid=u&token=t");
        assertFalse(signin.isFinishing());
    }

    @Test
    public void bridgeBackReturnsFirstUser() throws Exception {
        SigninWebViewActivity signin = openSignin();
        Object bridge = shadowOf(webView(signin)).getJavascriptInterface("bridge");
        // back is called by reflection, as the page's script would call it; setAccessible lets the
        // call through even if the bridge's class is not public.
        Method back = bridge.getClass().getMethod("back");
        back.setAccessible(true);
        back.invoke(bridge);
        assertTrue(signin.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(signin).getResultCode());
    }
}
