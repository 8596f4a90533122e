/*
 * Binds a calculator fragment's layout, click handlers, options menu and saved state to logic
 * declared in CalculatorFragment. onCreate installs a per-instance notifier and runs initFragment,
 * which loads resources, animations and system services, restores bundle state and registers for
 * view binding. onCreateView supplies the root view, and onViewCreated fires the notifier, so
 * onViewChanged runs after the root exists. onViewChanged assigns view fields, routes clicks to
 * onDigitClick, onOperatorClick, onMemoAdd or copyResultToClipboard, then calls refreshViews.
 * onSaveInstanceState and restoreState share four bundle keys, and onDestroyView clears every view
 * field that onViewChanged assigned.
 */
package com.lorrazo.android.calculator.ui.fragment;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.lorrazo.android.calculator.AppSettings;
import com.lorrazo.android.calculator.AppStatePrefs;
import com.lorrazo.android.calculator.Application_;
import com.lorrazo.android.calculator.R;
import com.lorrazo.android.calculator.engine.Calculation;
import com.lorrazo.android.calculator.engine.CalculatorEngine;
import com.lorrazo.android.calculator.engine.CalculatorImpl;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

/**
 * Implements HasViews so the notifier can look views up through this fragment, and
 * OnViewChangedListener so it is called back to bind them. Most fields assigned here are declared
 * in the superclass.
 */
public final class CalculatorFragment_ extends CalculatorFragment implements HasViews, OnViewChangedListener {
    /**
     * Set in onCreateView and cleared in onDestroyView. It is the only source internalFindViewById
     * searches, so view lookups work only while it is non-null.
     */
    private View rootView;
    /**
     * Owned by this instance. It is the current notifier while initFragment registers this
     * fragment, and onViewCreated fires it later, so the callback reaches only this fragment.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public CalculatorFragment_() {
        new HashMap();
    }

    /**
     * Called from onCreate before super.onCreate and while viewInjector is the current notifier.
     * getActivity() must be non-null here, because every resource, animation and service lookup
     * goes through it.
     */
    private void initFragment(Bundle savedInstanceState) {
        Resources resources = getActivity().getResources();
        statePrefs = new AppStatePrefs(getActivity());
        settings = new AppSettings(getActivity());
        // The static call registers with whatever notifier is current. onCreate has just made
        // viewInjector current, so this fragment is attached to its own notifier and gets
        // onViewChanged when onViewCreated fires it.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.taxInKey = resources.getString(R.string.tax_in);
        this.taxOutKey = resources.getString(R.string.tax_out);
        this.fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_in);
        this.fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_out);
        this.slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_top);
        this.slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_top);
        // The three string names are the values of the matching Context service constants, and
        // each result is cast to its manager type.
        this.clipboard = (ClipboardManager) getActivity().getSystemService("clipboard");
        this.vibrator = (Vibrator) getActivity().getSystemService("vibrator");
        this.inputMethodManager = (InputMethodManager) getActivity().getSystemService("input_method");
        this.app = Application_.getInstance();
        // The environment receives both the activity and this fragment, so it is built only after
        // the fields above are set.
        this.environment = CalculatorImpl.createWithExtra(getActivity(), this);
        // The restored engine, count, memo and flag are in place before reloadConfiguration runs,
        // so that call sees saved state rather than initial values.
        restoreState(savedInstanceState);
        reloadConfiguration();
        // Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * On first creation the bundle is null and the four fields keep their initial values. The keys
     * must match those written in onSaveInstanceState. A key that is absent yields null from
     * getParcelable, or false or 0 from the primitive getters.
     */
    private void restoreState(Bundle bundle) {
        if (bundle != null) {
            this.calculator = (CalculatorEngine) bundle.getParcelable("mCalculator");
            this.commitCount = bundle.getInt("mCalculateCount");
            this.memoEditor = (Calculation) bundle.getParcelable("mSavedHistory");
            this.formatWarningShown = bundle.getBoolean("mIsFormatterLimitNotified");
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = this.rootView;
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        this.button0 = viewFinder.internalFindViewById(R.id.btn_0);

        button1 = viewFinder.internalFindViewById(R.id.btn_1);

        button2 = viewFinder.internalFindViewById(R.id.btn_2);

        button3 = viewFinder.internalFindViewById(R.id.btn_3);

        button4 = viewFinder.internalFindViewById(R.id.btn_4);

        button5 = viewFinder.internalFindViewById(R.id.btn_5);

        button6 = viewFinder.internalFindViewById(R.id.btn_6);

        button7 = viewFinder.internalFindViewById(R.id.btn_7);

        button8 = viewFinder.internalFindViewById(R.id.btn_8);

        button9 = viewFinder.internalFindViewById(R.id.btn_9);

        // The decimal key is wired to onDigitClick below, the same as the digit keys.
        buttonDecimal = viewFinder.internalFindViewById(R.id.btn_dot);

        buttonAdd = viewFinder.internalFindViewById(R.id.btn_add);

        buttonSubtract = viewFinder.internalFindViewById(R.id.btn_subtract);

        buttonMultiply = viewFinder.internalFindViewById(R.id.btn_multiply);

        buttonDivide = viewFinder.internalFindViewById(R.id.btn_divide);

        buttonEnter = viewFinder.internalFindViewById(R.id.btn_commit);

        buttonClear = viewFinder.internalFindViewById(R.id.btn_clear_all);

        buttonDelete = viewFinder.internalFindViewById(R.id.btn_clear);

        buttonBackspace = viewFinder.internalFindViewById(R.id.btn_delete);

        buttonPercent = viewFinder.internalFindViewById(R.id.btn_percent);

        historyText = (TextView) viewFinder.internalFindViewById(R.id.label_history);

        displayText = (TextView) viewFinder.internalFindViewById(R.id.label_value);

        buttonDoubleZero = (Button) viewFinder.internalFindViewById(R.id.btn_00);

        memoryIndicator = viewFinder.internalFindViewById(R.id.label_status_memory);

        gtIndicator = viewFinder.internalFindViewById(R.id.label_status_gt);

        statusConstText = (TextView) viewFinder.internalFindViewById(R.id.label_status_const);

        operatorText = (TextView) viewFinder.internalFindViewById(R.id.label_status_command);

        taxModeText = (TextView) viewFinder.internalFindViewById(R.id.label_status_tax);

        valueScroll = (HorizontalScrollView) viewFinder.internalFindViewById(R.id.vg_value_scroller);

        historyScroll = (HorizontalScrollView) viewFinder.internalFindViewById(R.id.vg_history_scroller);

        memoPanel = viewFinder.internalFindViewById(R.id.vg_history_title);

        memoEditText = (EditText) viewFinder.internalFindViewById(R.id.text_memo_title);

        // Views from here to vg_value need no field: they are only given listeners below, so they
        // stay local to this call.
        View view_btnGt = viewFinder.internalFindViewById(R.id.btn_gt);

        View view_btnRmCm = viewFinder.internalFindViewById(R.id.btn_rm_cm);

        View view_btnAddMemory = viewFinder.internalFindViewById(R.id.btn_add_memory);

        View view_btnSubtractMemory = viewFinder.internalFindViewById(R.id.btn_subtract_memory);

        View view_btnSwitchSign = viewFinder.internalFindViewById(R.id.btn_switch_sign);

        View view_btnRoot = viewFinder.internalFindViewById(R.id.btn_root);

        View view_btnTaxIn = viewFinder.internalFindViewById(R.id.btn_tax_in);

        View view_btnTaxOut = viewFinder.internalFindViewById(R.id.btn_tax_out);

        View view_btnMemoOk = viewFinder.internalFindViewById(R.id.btn_memo_ok);

        View view_vgValue = viewFinder.internalFindViewById(R.id.vg_value);

        // Digit-entry keys, including 00 and the decimal key, all share onDigitClick. The
        // handler tells them apart by the clicked view.
        if (this.button0 != null) {
            this.button0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onDigitClick(view);
                }
            });
        }
        // Every listener is attached only after a null check, so a layout without a given view
        // skips that handler instead of throwing.
        if (this.buttonDoubleZero!= null) {
            this.buttonDoubleZero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onDigitClick(view);
                }
            });
        }

        if (this.button1 != null) {
            this.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onDigitClick(view);
                }
            });
        }
        if (this.button2 != null) {
            this.button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onDigitClick(view);
                }
            });
        }
        if (this.button3 != null) {
            this.button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onDigitClick(view);
                }
            });
        }
        if (this.button4 != null) {
            this.button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onDigitClick(view);
                }
            });
        }
        if (this.button5 != null) {
            this.button5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onDigitClick(view);
                }
            });
        }
        if (this.button6 != null) {
            this.button6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onDigitClick(view);
                }
            });
        }
        if (this.button7 != null) {
            this.button7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onDigitClick(view);
                }
            });
        }
        if (this.button8 != null) {
            this.button8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onDigitClick(view);
                }
            });
        }
        if (this.button9 != null) {
            this.button9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onDigitClick(view);
                }
            });
        }
        if (this.buttonDecimal != null) {
            this.buttonDecimal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onDigitClick(view);
                }
            });
        }
        // Arithmetic, enter, clear, delete, backspace, grand total, memory, sign, percent, root
        // and tax keys all call onOperatorClick. The clicked view is the only thing that tells
        // them apart.
        if (this.buttonAdd != null) {
            this.buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onOperatorClick(view);
                }
            });
        }
        if (this.buttonSubtract != null) {
            this.buttonSubtract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onOperatorClick(view);
                }
            });
        }
        if (this.buttonMultiply != null) {
            this.buttonMultiply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onOperatorClick(view);
                }
            });
        }
        if (this.buttonDivide != null) {
            this.buttonDivide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onOperatorClick(view);
                }
            });
        }
        if (this.buttonEnter != null) {
            this.buttonEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onOperatorClick(view);
                }
            });
        }
        if (this.buttonClear != null) {
            this.buttonClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onOperatorClick(view);
                }
            });
        }
        if (this.buttonDelete != null) {
            this.buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onOperatorClick(view);
                }
            });
        }
        if (this.buttonBackspace != null) {
            this.buttonBackspace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onOperatorClick(view);
                }
            });
        }
        if (view_btnGt != null) {
            view_btnGt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onOperatorClick(view);
                }
            });
        }
        if (view_btnRmCm != null) {
            view_btnRmCm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onOperatorClick(view);
                }
            });
        }
        if (view_btnAddMemory != null) {
            view_btnAddMemory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onOperatorClick(view);
                }
            });
        }
        if (view_btnSubtractMemory != null) {
            view_btnSubtractMemory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onOperatorClick(view);
                }
            });
        }
        if (view_btnSwitchSign != null) {
            view_btnSwitchSign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onOperatorClick(view);
                }
            });
        }
        if (this.buttonPercent != null) {
            this.buttonPercent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onOperatorClick(view);
                }
            });
        }
        if (view_btnRoot != null) {
            view_btnRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onOperatorClick(view);
                }
            });
        }
        if (view_btnTaxIn != null) {
            view_btnTaxIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onOperatorClick(view);
                }
            });
        }
        if (view_btnTaxOut != null) {
            view_btnTaxOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onOperatorClick(view);
                }
            });
        }
        // The memo confirm key calls onMemoAdd without passing the clicked view.
        if (view_btnMemoOk != null) {
            view_btnMemoOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorFragment_.this.onMemoAdd();
                }
            });
        }
        // Long-pressing either the value label or its container copies the result. Returning true
        // marks the long press as handled.
        if (this.displayText != null) {
            this.displayText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    CalculatorFragment_.this.copyResultToClipboard();
                    return true;
                }
            });
        }
        if (view_vgValue != null) {
            view_vgValue.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    CalculatorFragment_.this.copyResultToClipboard();
                    return true;
                }
            });
        }
        // decimalButton aliases the view bound to btn_dot rather than being looked up separately.
        // It is nulled together with the other views in onDestroyView.
        this.decimalButton = (Button) this.buttonDecimal;
        // Called after every field above is assigned, so refreshViews can read all bound views.
        // Views missing from the layout are still null.
        refreshViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only HISTORY_RESULT is routed to onHistoryResult, with the result code. Any other
        // request is left to the superclass call above.
        if (requestCode == HISTORY_RESULT) {
            onHistoryResult(resultCode);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
        initFragment(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Items are added before the superclass call, so the superclass receives a menu that
        // already holds them.
        menuInflater.inflate(R.menu.fragment_calculator, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.fragment_calcurator, viewGroup, false);
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
        this.button0 = null;
        this.button1 = null;
        this.button2 = null;
        this.button3 = null;
        this.button4 = null;
        this.button5 = null;
        this.button6 = null;
        this.button7 = null;
        this.button8 = null;
        this.button9 = null;
        this.buttonMultiply = null;
        this.buttonAdd = null;
        this.buttonSubtract = null;
        this.buttonDecimal = null;
        this.buttonDivide = null;
        this.buttonEnter = null;
        this.buttonClear = null;
        this.buttonDelete = null;
        this.buttonBackspace = null;
        this.buttonPercent = null;
        this.historyText = null;
        this.displayText = null;
        this.decimalButton = null;
        this.buttonDoubleZero= null;
        this.memoryIndicator = null;
        this.gtIndicator = null;
        this.statusConstText = null;
        this.operatorText = null;
        this.taxModeText = null;
        this.valueScroll = null;
        this.historyScroll = null;
        this.memoPanel = null;
        this.memoEditText = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_settings) {
            openSettings();
            return true;
        } else if (itemId == R.id.menu_history) {
            openHistory();
            return true;
        } else if (itemId != R.id.menu_paste) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            pasteFromClipboard();
            return true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putParcelable("mCalculator", this.calculator);
        bundle.putInt("mCalculateCount", this.commitCount);
        bundle.putParcelable("mSavedHistory", this.memoEditor);
        bundle.putBoolean("mIsFormatterLimitNotified", this.formatWarningShown);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.viewInjector.notifyViewChanged(this);
    }

    // Runs the superclass implementation on the UI thread.
    @Override
    void scrollToEnd() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CalculatorFragment_.super.scrollToEnd();
            }
        }, 0);
    }
}
