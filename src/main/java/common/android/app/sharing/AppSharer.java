/*
 * Answers the settings screen's questions about which optional features the device can offer, and
 * builds the intents behind the recommend and privacy policy items. Every recommend intent carries
 * the same plain-text message, made from the recommend_text resource filled with the store review
 * link from AppLinks. Each one is checked against the package manager before it is returned. The
 * generic form is wrapped in a chooser, the mail form uses a mailto address, and each app-specific
 * form pins the send intent to one package.
 */
package common.android.app.sharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.lorrazo.android.calculator.R;

import common.android.app.util.AppLinks;
import common.android.app.util.LinkType;

/**
 * Tells which optional settings the device supports, and builds the intents that recommend the app
 * or open its privacy policy. A recommend intent is null when no app on the device takes it.
 */
public final class AppSharer {
    private final Context context;

    private AppSharer(Context context) {
        this.context = context;
    }

    public static AppSharer create(Context context, Object host) {
        return new AppSharer(context);
    }

    public boolean isKeepScreenOnAvailable() {
        return true;
    }

    /**
     * False while the user has blocked the app's notifications.
     */
    public boolean isResidentNotificationAvailable() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public boolean isQuickMemoAvailable() {
        return true;
    }

    public boolean isVibrateAvailable() {
        // getSystemService can return null, so the null check must come before hasVibrator; a
        // device without a vibrator answers false.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator != null && vibrator.hasVibrator();
    }

    public boolean isIndianSeparatorAvailable() {
        return true;
    }

    public boolean isHistoryAvailable() {
        return true;
    }

    public Intent getPrivacyPolicyIntent() {
        // The address comes from a string resource, and unlike the recommend intents this one is
        // returned without a resolve check.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_policy_url)));
    }

    @Nullable
    public Intent getRecommendIntent() {
        Intent send = recommendation();
        // The bare send intent is checked first, then wrapped in a chooser with no title so the
        // user picks the target app.
        return resolves(send) ? Intent.createChooser(send, null) : null;
    }

    @Nullable
    public Intent getRecommendWithEmailIntent() {
        // ACTION_SENDTO with an empty mailto: address matches only apps that handle mail; the
        // subject is the app name and the body is the shared recommendation text.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, recommendText());
        return resolves(mail) ? mail : null;
    }

    @Nullable
    public Intent getRecommendWithFacebookIntent() {
        return recommendationFor("com.facebook.katana");
    }

    @Nullable
    public Intent getRecommendWithFacebookMessengerIntent() {
        return recommendationFor("com.facebook.orca");
    }

    @Nullable
    public Intent getRecommendWithKakaoTalkIntent() {
        return recommendationFor("com.kakao.talk");
    }

    @Nullable
    public Intent getRecommendWithLineIntent() {
        return recommendationFor("jp.naver.line.android");
    }

    @Nullable
    public Intent getRecommendWithWhatsAppIntent() {
        return recommendationFor("com.whatsapp");
    }

    private Intent recommendationFor(String packageName) {
        // setPackage limits resolution to that one package, so the result is null whenever that
        // app is not installed.
        Intent send = recommendation().setPackage(packageName);
        return resolves(send) ? send : null;
    }

    private Intent recommendation() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, recommendText());
    }

    private String recommendText() {
        // The review link is the single format argument of the recommend_text resource.
        return context.getString(R.string.recommend_text, AppLinks.getUrl(LinkType.REVIEW));
    }

    private boolean resolves(Intent intent) {
        // resolveActivity gives null when no activity matches, and this is the only test each
        // recommend method uses to decide on null.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
