package common.android.app.util;

import android.net.Uri;

/**
 * Addresses the app opens: its store pages and the feedback mail.
 */
public final class AppLinks {
    private static final String PACKAGE_NAME = "com.lorrazo.android.calculator";

    private AppLinks() {
    }

    public static String getUrl(LinkType type) {
        return String.format(type.format, PACKAGE_NAME);
    }

    /**
     * A mail to write, with the app named in its subject.
     */
    public static String getFeedbackUrl() {
        return "mailto:?subject=" + Uri.encode("Feedback: " + PACKAGE_NAME);
    }
}
