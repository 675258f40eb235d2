/*
 * Supplies a WebChromeClient whose console-message hook returns whatever the default superclass
 * handling returns.
 */
package tech.jalvalor.cracklertbsdk.ads;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class ConsoleLogChromeClient extends WebChromeClient {
    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }
}
