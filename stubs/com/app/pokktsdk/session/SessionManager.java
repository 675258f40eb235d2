// Stand-in for the Pokkt SDK's session (not served): one session id per process for the offerwall request.
package com.app.pokktsdk.session;

import java.util.UUID;

public class SessionManager {
    private static final String SESSION_ID = UUID.randomUUID().toString();

    public static String getUserInfoRequestString() {
        return "&sessionId=" + SESSION_ID;
    }
}
