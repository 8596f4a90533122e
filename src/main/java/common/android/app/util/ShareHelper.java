package common.android.app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

/**
 * Shares texts with other apps as plain text, one text a line.
 */
public final class ShareHelper {
    private final Context context;

    private ShareHelper(Context context) {
        this.context = context;
    }

    public static ShareHelper create(Context context, Object host) {
        return new ShareHelper(context);
    }

    public String joinTexts(List<String> texts) {
        return TextUtils.join("\n", texts);
    }

    public Intent createShareIntent(List<String> texts) {
        return Intent.createChooser(sendIntent().putExtra(Intent.EXTRA_TEXT, joinTexts(texts)), null);
    }

    /**
     * True when some app on the device takes shared text.
     */
    public boolean isEnabled() {
        return !context.getPackageManager().queryIntentActivities(sendIntent(), 0).isEmpty();
    }

    private Intent sendIntent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain");
    }
}
