/*
 * Subclass of WPCaseComponentNavView that inflates view_case_component_nav into itself once. It
 * looks up each wrapper, the progress bar, the picture area and the no-data message by id into the
 * parent's fields, and routes clicks on all seventeen row wrappers to navClicked. The constructor
 * runs init_, which sets protocolPreferences and registers this view with its own notifier. build
 * then calls onFinishInflate, whose inflation fires the notifier and so onViewChanged. The
 * parent's bind writes to these fields, so callers must use build and call bind only after it
 * returns.
 */
package com.bellevio.modules.caseHistory;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPCaseComponentNavView_
    extends WPCaseComponentNavView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so that later calls skip inflation and the lookups;
     * repeating them would add a second copy of the layout's children.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Receives this view's registration in init_, so notifyViewChanged calls back onViewChanged on
     * this view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * init_ runs only after the parent constructor returns, so protocolPreferences and the view
     * fields are still unset while that constructor runs.
     */
    public WPCaseComponentNavView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view created in code, not from XML, gets no automatic onFinishInflate call, so build makes
     * the call itself and returns a fully inflated view with every field resolved.
     */
    public static WPCaseComponentNavView build(Context context) {
        WPCaseComponentNavView_ instance = new WPCaseComponentNavView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Adds the layout's children directly to this view, so findViewById on this view finds
            // them.
            inflate(getContext(), R.layout.view_case_component_nav, this);
            // Calls onViewChanged with this view. It must come after inflation so the lookups can
            // find the children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call, including repeat calls that skip
        // inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped for this view's own so that registerOnViewChangedListener
        // below registers with it. Restoring the previous notifier afterwards keeps any outer view
        // under construction registered with its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The preferences are available as soon as the constructor returns, before inflation.
        protocolPreferences = new BelleVioPreferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null when the id is missing from the layout; the null checks below then
        // skip that row's listener, so clicks on it do nothing.
        loDiagnosisWrapper = ((LinearLayout) hasViews.findViewById(R.id.loDiagnosisWrapper));
        loMedicalWrapper = ((LinearLayout) hasViews.findViewById(R.id.loMedicalWrapper));
        loProcedureWrapper = ((LinearLayout) hasViews.findViewById(R.id.loProcedureWrapper));
        loExpenseWrapper = ((LinearLayout) hasViews.findViewById(R.id.loExpenseWrapper));
        loExcerciseplanWrapper = ((LinearLayout) hasViews.findViewById(R.id.loExcerciseplanWrapper));
        loAllergyWrapper = ((LinearLayout) hasViews.findViewById(R.id.loAllergyWrapper));
        loLabworkWrapper = ((LinearLayout) hasViews.findViewById(R.id.loLabworkWrapper));
        loObservationWrapper = ((LinearLayout) hasViews.findViewById(R.id.loObservationWrapper));
        pbLoadingImage = ((ProgressBar) hasViews.findViewById(R.id.pbLoadingImage));
        // rloPictureWrapper must be found here because rendering always hides it; if it were null,
        // bind would throw and swallow the exception.
        rloPictureWrapper = ((RelativeLayout) hasViews.findViewById(R.id.rloPictureWrapper));
        loBillingWrapper = ((LinearLayout) hasViews.findViewById(R.id.loBillingWrapper));
        loAssessmentWrapper = ((LinearLayout) hasViews.findViewById(R.id.loAssessmentWrapper));
        loReportWrapper = ((LinearLayout) hasViews.findViewById(R.id.loReportWrapper));
        loNoteWrapper = ((LinearLayout) hasViews.findViewById(R.id.loNoteWrapper));
        loDietplanWrapper = ((LinearLayout) hasViews.findViewById(R.id.loDietplanWrapper));
        loReferralWrapper = ((LinearLayout) hasViews.findViewById(R.id.loReferralWrapper));
        loBiomarkerWrapper = ((LinearLayout) hasViews.findViewById(R.id.loBiomarkerWrapper));
        // The no-data message must be resolved here because renderEncounterServices sets its
        // visibility on every bind.
        rlNoDataMsg = ((RelativeLayout) hasViews.findViewById(R.id.rlNoDataMsg));
        loTrainingsWrapper = ((LinearLayout) hasViews.findViewById(R.id.loTrainingsWrapper));
        loImageWorkWrapper = ((LinearLayout) hasViews.findViewById(R.id.loImageWorkWrapper));
        // Each wrapper passes the clicked view itself on, so navClicked can read the tag that
        // rendering stored on it.
        if (loObservationWrapper!= null) {
            loObservationWrapper.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    navClicked(view);
                }

            }
            );
        }
        if (loAssessmentWrapper!= null) {
            loAssessmentWrapper.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    navClicked(view);
                }

            }
            );
        }
        if (loDiagnosisWrapper!= null) {
            loDiagnosisWrapper.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    navClicked(view);
                }

            }
            );
        }
        if (loAllergyWrapper!= null) {
            loAllergyWrapper.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    navClicked(view);
                }

            }
            );
        }
        if (loReferralWrapper!= null) {
            loReferralWrapper.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    navClicked(view);
                }

            }
            );
        }
        if (loTrainingsWrapper!= null) {
            loTrainingsWrapper.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    navClicked(view);
                }

            }
            );
        }
        if (loProcedureWrapper!= null) {
            loProcedureWrapper.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    navClicked(view);
                }

            }
            );
        }
        if (loImageWorkWrapper!= null) {
            loImageWorkWrapper.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    navClicked(view);
                }

            }
            );
        }
        if (loDietplanWrapper!= null) {
            loDietplanWrapper.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    navClicked(view);
                }

            }
            );
        }
        if (loExcerciseplanWrapper!= null) {
            loExcerciseplanWrapper.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    navClicked(view);
                }

            }
            );
        }
        if (loLabworkWrapper!= null) {
            loLabworkWrapper.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    navClicked(view);
                }

            }
            );
        }
        if (loMedicalWrapper!= null) {
            loMedicalWrapper.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    navClicked(view);
                }

            }
            );
        }
        if (loBiomarkerWrapper!= null) {
            loBiomarkerWrapper.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    navClicked(view);
                }

            }
            );
        }
        if (loNoteWrapper!= null) {
            loNoteWrapper.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    navClicked(view);
                }

            }
            );
        }
        if (loExpenseWrapper!= null) {
            loExpenseWrapper.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    navClicked(view);
                }

            }
            );
        }
        // A click on the billing row also goes through navClicked, which chooses the claim screen
        // from the tag, not from which listener fired.
        if (loBillingWrapper!= null) {
            loBillingWrapper.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    navClicked(view);
                }

            }
            );
        }
        // The report row, like the expense and note rows, reaches the care plan journey item
        // screen through navClicked, because its tag is not billings.
        if (loReportWrapper!= null) {
            loReportWrapper.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    navClicked(view);
                }

            }
            );
        }
    }

}
