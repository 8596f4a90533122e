/*
 * Runs a two-step prompt: the first dialog asks a yes-or-no question, and the answer opens either
 * a review dialog or a feedback dialog, each offering yes, later and never. Each shown step and
 * each button press logs an analytics event under the category "review" or "feedback", with a
 * string resource id as the item. Yes, never and cancelling a second dialog all store
 * isReviewAskable as false, while later stores nothing. statePrefs and app are package fields that
 * must be filled before onCreateDialog runs, as InjectedReviewPromptDialog does in onCreate.
 */
package com.lorrazo.android.calculator.review.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import common.android.app.util.AppLinks;
import common.android.app.util.LinkType;

import com.lorrazo.android.calculator.AppStatePrefs;
import com.lorrazo.android.calculator.CalculatorApp;
import com.lorrazo.android.calculator.R;

public class ReviewPromptDialog extends DialogFragment {

    /**
     * Read only by the second-step listeners to store isReviewAskable, and set from outside before
     * the dialog is created.
     */
    AppStatePrefs statePrefs;

    /**
     * Set the same way as statePrefs. Every tracking call reads it, beginning with the first one in
     * onCreateDialog.
     */
    CalculatorApp app;

    /**
     * Logs to the "feedback" category and passes the string resource id as the item. app must
     * already be set.
     */
    private void trackFeedbackEvent(@StringRes int resId) {
        app.getAnalytics().logEventWithItem("feedback", resId);
    }

    /**
     * Same as trackFeedbackEvent, but under the "review" category.
     */
    private void trackReviewEvent(@StringRes int resId) {
        app.getAnalytics().logEventWithItem("review", resId);
    }



    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Logged each time onCreateDialog builds the question, before any button is pressed.
        this.trackReviewEvent(R.string.ga_label_ask);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.review_ask)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    // Yes to the first question logs the show event for the review path and opens
                    // the second dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        trackReviewEvent(R.string.ga_label_show);
                        showReviewDialog();
                    }

                    private void showReviewDialog() {
                        // Kept in a final local so the nested listeners start activities on this
                        // activity rather than calling getActivity later, when the prompt fragment
                        // may no longer be attached.
                        final Activity activity = getActivity();

                        Dialog dialog = new AlertDialog.Builder(activity)
                                .setTitle(R.string.review_title)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        trackReviewEvent(R.string.ga_label_yes);

                                        // Agreeing to review turns the prompt off, and the flag is
                                        // written before the link is launched.
                                        statePrefs.edit()
                                                .isReviewAskable().put(false)
                                                .apply();

                                        // Opens the review URL from AppLinks with ACTION_VIEW, so
                                        // whichever installed app handles that URL shows it.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppLinks.getUrl(LinkType.REVIEW)));
                                        activity.startActivity(intent);
                                    }
                                })
                                .setNeutralButton(R.string.pending_write, new DialogInterface.OnClickListener() {
                                    // Later only logs and leaves isReviewAskable as it is, so
                                    // whatever reads the flag can ask again.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        trackReviewEvent(R.string.ga_label_later);
                                    }
                                })
                                .setNegativeButton(R.string.never_show, new DialogInterface.OnClickListener() {
                                    // Never logs, then turns the prompt off the same way as yes
                                    // but opens nothing.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        trackReviewEvent(R.string.ga_label_never);

                                        statePrefs.edit()
                                                .isReviewAskable().put(false)
                                                .apply();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    // Cancelling, for example with back, closes the dialog without
                                    // a button press. It is treated like never, but no event is
                                    // logged.
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        statePrefs.edit()
                                                .isReviewAskable().put(false)
                                                .apply();
                                    }
                                })
                                .create();

                        // Ties the plain Dialog to the captured activity. Unlike the first step it
                        // is not a DialogFragment, so the fragment manager does not manage it.
                        dialog.setOwnerActivity(activity);
                        dialog.show();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    // No to the first question leads to the feedback path. It mirrors the review
                    // path but logs under "feedback" and opens the feedback URL.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        trackFeedbackEvent(R.string.ga_label_show);
                        showFeedbackDialog();
                    }

                    private void showFeedbackDialog() {
                        final Activity activity = getActivity();

                        Dialog dialog = new AlertDialog.Builder(activity)
                                .setTitle(R.string.feedback_title)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // As on the review path, agreeing stores isReviewAskable
                                        // false before the feedback URL is opened.
                                        trackFeedbackEvent(R.string.ga_label_yes);

                                        statePrefs.edit()
                                                .isReviewAskable().put(false)
                                                .apply();

                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppLinks.getFeedbackUrl()));
                                        activity.startActivity(intent);
                                    }
                                })
                                .setNeutralButton(R.string.pending_write, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        trackFeedbackEvent(R.string.ga_label_later);
                                    }
                                })
                                .setNegativeButton(R.string.never_show, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Never on the feedback path also turns off the review
                                        // prompt, because both paths share the one flag.
                                        trackFeedbackEvent(R.string.ga_label_never);

                                        statePrefs.edit()
                                                .isReviewAskable().put(false)
                                                .apply();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Cancelling here also stops future prompts, with no event
                                        // logged.
                                        statePrefs.edit()
                                                .isReviewAskable().put(false)
                                                .apply();
                                    }
                                })
                                .create();

                        dialog.setOwnerActivity(activity);
                        dialog.show();
                    }
                }).create();
    }

}
