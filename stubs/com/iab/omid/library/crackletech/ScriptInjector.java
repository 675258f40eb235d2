// Stand-in for Open Measurement (not served): only the members the RTB SDK calls; a session records the events it receives.
package com.iab.omid.library.crackletech;

public final class ScriptInjector {
    private ScriptInjector() {
    }

    public static String injectScriptContentIntoHtml(String script, String html) {
        String tag = "<script type=\"text/javascript\">" + script + "</script>";
        int head = html.indexOf("<head>");
        if (head >= 0) return html.substring(0, head + 6) + tag + html.substring(head + 6);
        int root = html.indexOf("<html>");
        if (root >= 0) return html.substring(0, root + 6) + tag + html.substring(root + 6);
        return tag + html;
    }
}
