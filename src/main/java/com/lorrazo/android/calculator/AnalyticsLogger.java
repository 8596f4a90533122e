/*
 * Thin wrapper around Firebase Analytics that turns calculator actions into named events with
 * string parameters. It resolves Android string resource ids through the stored Context, so event
 * values are the texts for the current locale. Every helper builds a Bundle and passes it through
 * logEvent.
 */
package com.lorrazo.android.calculator;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
    private final Context context;
    private final FirebaseAnalytics firebaseAnalytics;


    public AnalyticsLogger(Context context, FirebaseAnalytics firebaseAnalytics) {
        this.context = context;
        this.firebaseAnalytics = firebaseAnalytics;
    }

    public void logEvent(String name, Bundle bundle) {
        firebaseAnalytics.logEvent(name, bundle);
    }

    public void logErrorEvent(String errorContent) {
        Bundle bundle = new Bundle();
        // Error text goes under the same "content" key that logFeatureUse uses, so both event
        // kinds carry it under one parameter name.
        bundle.putString("content", errorContent);

        logEvent("calculation_error", bundle);
    }

    public void logFeatureWithResources(int groupId, int itemId) {
        // Both arguments are string resource ids; an unknown id makes getString throw instead of
        // logging anything.
        logFeatureUse(context.getString(groupId), context.getString(itemId), null);
    }

    public void logFeatureWithResourcesAndContent(int groupId, int itemId, String content) {
        logFeatureUse(context.getString(groupId), context.getString(itemId), content);
    }

    public void logFeatureWithItem(int groupId, String itemName) {
        logFeatureUse(context.getString(groupId), itemName, null);
    }

    public void logFeatureUse(String groupId, String itemName, @Nullable String content) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemName);
        bundle.putString("group_id", groupId);
        // TextUtils.isEmpty treats null and "" alike, so neither adds a content parameter; the
        // helpers that have no content pass null for this reason.
        if (!TextUtils.isEmpty(content)) {
            bundle.putString("content", content);
        }

        logEvent("use_feature", bundle);
    }

    public void logLaunch(int itemId) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", context.getString(itemId));

        logEvent("launch", bundle);
    }

    /**
     * Unlike logLaunch, the caller chooses the event name; only the item is a resource id.
     */
    public void logEventWithItem(String eventName, int itemId) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", context.getString(itemId));

        logEvent(eventName, bundle);
    }
}
