// Stand-in for Pollfish's PollFish (survey ads). No survey network is reachable: in release mode
// it reports that no survey is available; in test mode it offers one test survey, shown on
// request as an AlertDialog whose answer completes or rejects it. Listeners run on the main thread.
package com.pollfish.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;

public final class PollFish {
    private static Params current;
    private static SurveyInfo pending;
    private static AlertDialog dialog;
    private static Activity host;

    private PollFish() {
    }

    public static final class Params implements Cloneable {
        String apiKey;
        PollfishReceivedSurveyListener received;
        PollfishSurveyNotAvailableListener notAvailable;
        PollfishUserNotEligibleListener notEligible;
        PollfishCompletedSurveyListener completed;
        PollfishUserRejectedSurveyListener rejected;
        boolean rewardMode;
        boolean releaseMode;

        Params copy() {
            try {
                return (Params) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static final class ParamsBuilder {
        private final Params p = new Params();

        public ParamsBuilder(String apiKey) {
            p.apiKey = apiKey;
        }

        public ParamsBuilder pollfishReceivedSurveyListener(PollfishReceivedSurveyListener l) {
            p.received = l;
            return this;
        }

        public ParamsBuilder pollfishSurveyNotAvailableListener(PollfishSurveyNotAvailableListener l) {
            p.notAvailable = l;
            return this;
        }

        public ParamsBuilder pollfishUserNotEligibleListener(PollfishUserNotEligibleListener l) {
            p.notEligible = l;
            return this;
        }

        public ParamsBuilder pollfishCompletedSurveyListener(PollfishCompletedSurveyListener l) {
            p.completed = l;
            return this;
        }

        public ParamsBuilder pollfishUserRejectedSurveyListener(PollfishUserRejectedSurveyListener l) {
            p.rejected = l;
            return this;
        }

        /** true: the app shows a received survey itself (showOnTopOfActivity). */
        public ParamsBuilder rewardMode(boolean rewardMode) {
            p.rewardMode = rewardMode;
            return this;
        }

        /** false: test mode, a test survey is offered. */
        public ParamsBuilder releaseMode(boolean releaseMode) {
            p.releaseMode = releaseMode;
            return this;
        }

        public Params build() {
            return p.copy();
        }
    }

    private static boolean showing() {
        return dialog != null && dialog.isShowing() && !host.isDestroyed();
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Looks for a survey; reports received (test mode) or not available (release mode). */
    public static void initWith(Activity activity, Params params) {
        current = params;
        if (showing()) {
            return; // the survey on screen stays; its answer goes to these listeners
        }
        // Test survey: one question (about a minute), everyone qualifies, no CPA or reward set up.
        SurveyInfo survey = params.releaseMode ? null : new SurveyInfo(0, "Pollfish/Test", 1, 100, null, 0);
        pending = survey;
        main(() -> {
            if (current != params) {
                return; // superseded by a later initWith
            }
            if (survey == null) {
                if (params.notAvailable != null) params.notAvailable.onPollfishSurveyNotAvailable();
                return;
            }
            if (params.received != null) params.received.onPollfishSurveyReceived(survey);
            if (!params.rewardMode) showOnTopOfActivity(activity);
        });
    }

    /** Shows the received survey; its answer calls completed or user-rejected. */
    public static void showOnTopOfActivity(Activity activity) {
        SurveyInfo survey = pending;
        if (survey == null || activity == null || activity.isFinishing() || showing()) {
            return;
        }
        pending = null;
        main(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                pending = survey;
                return;
            }
            host = activity;
            dialog = new AlertDialog.Builder(activity)
                    .setTitle("Test survey")
                    .setMessage("Do you watch a football match every week?\n\nAnswer to complete the survey, or reject it.")
                    .setCancelable(false)
                    .setPositiveButton("Answer: yes", (d, w) -> {
                        if (current.completed != null) current.completed.onPollfishSurveyCompleted(survey);
                    })
                    .setNegativeButton("Reject survey", (d, w) -> {
                        if (current.rejected != null) current.rejected.onUserRejectedSurvey();
                    })
                    .setOnDismissListener(d -> {
                        dialog = null;
                        host = null;
                    })
                    .create();
            dialog.show();
        });
    }
}
