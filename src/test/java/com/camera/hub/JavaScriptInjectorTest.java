/*
 * Tests JavaScriptInjector by reading the script that Robolectric's shadow WebView records from
 * evaluateJavascript. Most tests reparse that script with Rhino and check its regenerated source
 * for key statements. One test runs the script in Rhino against a stub page and checks which touch
 * events it cancels. Each test must call an injector method first, because both helpers read only
 * the last evaluated script.
 */
package com.camera.hub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Parser;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptInjectorTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own WebView and
     * cannot see scripts recorded by another test.
     */
    private final WebView webView = new WebView(RuntimeEnvironment.getApplication());

    /**
     * Parses the script that last reached evaluateJavascript and returns its code without comments.
     * A syntax error throws; a statement that an in-script // comment swallowed is missing.
     */
    private String evaluatedCode() {
        String script = Shadows.shadowOf(webView).getLastEvaluatedJavascript();
        // toSource reprints the parsed tree, so expected substrings must match Rhino's printed
        // layout rather than the injector's original formatting.
        return new Parser(new CompilerEnvirons()).parse(script, "injected", 1).toSource();
    }

    @Test
    public void disablePullToRefreshTurnsOffOverscrollAndTouchAtTop() {
        JavaScriptInjector.disablePullToRefresh(webView);
        String code = evaluatedCode();
        assertTrue(code.contains("document.body.style.overscrollBehavior = 'none';"));
        // The line ends at "{" because Rhino prints the listener options object across the
        // following lines.
        assertTrue(code.contains("document.addEventListener('touchmove', preventPullToRefresh, {"));
        assertTrue(code.contains("document.body.style.overflow = 'hidden';"));
    }

    /**
     * Runs the last evaluated script on a bare page scrolled to the top, then sends one touch event
     * of the given type to the listener it registered, and returns whether the event was cancelled.
     */
    private boolean cancelsTouchAtTop(String type) {
        try (Context context = Context.enter()) {
            var scope = context.initStandardObjects();
            // scrollY 0 places the page at the top. addEventListener keeps only the last listener
            // per type. The console stub lets logging calls run without error.
            context.evaluateString(scope, "var listeners = {}, cancelled = false, window = { scrollY: 0 },"
                    + " console = { log: function() {}, error: function() {} },"
                    + " document = { body: { style: {} }, documentElement: { style: {} },"
                    + " addEventListener: function(type, listener) { listeners[type] = listener; } };", "page", 1, null);
            context.evaluateString(scope, Shadows.shadowOf(webView).getLastEvaluatedJavascript(), "injected", 1, null);
            // The listener is called directly with a fake event holding one touch; calling
            // preventDefault sets cancelled.
            context.evaluateString(scope, "listeners['" + type + "']({ type: '" + type + "', touches: [{}],"
                    + " preventDefault: function() { cancelled = true; } });", "touch", 1, null);
            return (Boolean) scope.get("cancelled", scope);
        }
    }

    @Test
    public void disablePullToRefreshCancelsOnlyTouchMovesSoTapsStillClick() {
        JavaScriptInjector.disablePullToRefresh(webView);
        // An uncancelled touchstart leaves taps free to produce clicks, while touchmove is still
        // blocked at the top.
        assertFalse(cancelsTouchAtTop("touchstart"));
        assertTrue(cancelsTouchAtTop("touchmove"));
    }

    @Test
    public void hideVideoPlayerMenusAddsHidingStyleAndTimer() {
        JavaScriptInjector.hideVideoPlayerMenus(webView);
        String code = evaluatedCode();
        assertTrue(code.contains(".dplayer-menu, .dplayer-contextmenu, .dplayer-setting-box { display: none !important; }"));
        assertTrue(code.contains("document.head.appendChild(style);"));
        assertTrue(code.contains("setInterval(function() {"));
    }

    @Test
    public void optimizeFullscreenExperienceShowsControlsAndBlocksContextMenus() {
        JavaScriptInjector.optimizeFullscreenExperience(webView);
        String code = evaluatedCode();
        assertTrue(code.contains("video.controls = true;"));
        assertTrue(code.contains("document.addEventListener('contextmenu', function(e) {"));
        assertTrue(code.contains("observer.observe(document.body, {"));
    }
}
