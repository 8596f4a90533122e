package common.android.app.util;

/**
 * The app's pages in the store, each a format taking the package name.
 */
public enum LinkType {
    REVIEW("https://play.google.com/store/apps/details?id=%s");

    final String format;

    LinkType(String format) {
        this.format = format;
    }
}
