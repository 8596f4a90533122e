/*
 * Implements a desk-calculator state machine with BigDecimal arithmetic, a repeating constant
 * operation, memory, grand total, tax and square root keys, a tape of steps, and persistence.
 * Digits flow through inputCharacter into displayText and currentValue. Keys flow through
 * processCommand, which resets per-key flags, lets the chosen handler's finish fold any pending
 * operation into the accumulator, then runs its execute. Each commit records the operand, the
 * operator and the result on the current Calculation tape, appends the result to the grand-total
 * list and saves the tape, which requires a saved engine. setSettings must run before formatting,
 * dividing, tax or root work, since those read the settings and number symbols.
 */
package com.lorrazo.android.calculator.engine;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lorrazo.android.calculator.AppDatabase;
import com.lorrazo.android.calculator.AppSettings;
import com.lorrazo.android.calculator.entity.CalculatorEntity;

import util.number.format.symbols.NumberSymbols;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("Duplicates")
public class CalculatorEngine implements Parcelable {
    /**
     * Each key the engine accepts, paired with the label that fromSymbol maps back and that
     * formatConstant puts in front of a constant operand.
     */
    public enum Command {
        ADD("+"),
        SUBTRACT("-"),
        MULTIPLY("\u00D7"),
        DIVIDE("\u00F7"),
        COMMIT("="),
        CLEAR("C"),
        ALL_CLEAR("AC"),
        DELETE("\u25B6"),
        SWITCH_SIGN("+/-"),
        PERCENT("%"),
        ROOT("\u221A"),
        GT("GT"),
        M_RC("MRC"),
        M_ADD("M+"),
        M_SUBTRACT("M-"),
        TAX_IN("TAX+"),
        TAX_OUT("TAX-");

        public final String symbol;

        Command(String symbol) {
            this.symbol = symbol;
        }

        /**
         * Linear search comparing labels exactly; an unmatched label, null included, throws
         * IllegalArgumentException.
         */
        public static Command fromSymbol(String symbol) {
            for (Command c : Command.values()) {
                if (c.symbol.equals(symbol)) {
                    return c;
                }
            }
            throw new IllegalArgumentException("unknown command:" + symbol);
        }
    }

    /**
     * TAX_IN and TAX_OUT mean the taxed total or the extracted base is on screen; the ONLY
     * variants mean the tax amount alone is shown. A null taxMode means no tax sequence is active.
     */
    public enum TaxMode {
        TAX_IN, TAX_OUT, TAX_ONLY_IN, TAX_ONLY_OUT
    }

    /**
     * Handles the four arithmetic keys. processCommand calls finish first, which folds the
     * previous operator and the typed entry into the accumulator; execute then sets the new
     * operator, records tape steps and empties the entry so the next digits start fresh.
     */
    private class OperatorHandler implements CommandHandler {
        @Override
        public void execute(Command command) {
            boolean recordBase = true;
            // An active constant is applied by finish when an entry was typed, then dropped here.
            // Otherwise, pressing the same operator twice on an empty entry makes the running
            // value a constant (5 + + sets +5) and starts a new tape without recording a base.
            if (hasSecondOperand()) {
                clearSecondOperand();
            } else if (deferOperator(command, currentOperand())) {
                resetTape(false);
                recordBase = false;
            }

            // pressing another operator right after an operator only replaces it
            if (operatorEntered && isArithmeticOperator() && !hasSecondOperand() && !endsChain(command)) {
                setOperator(command);
                updateTapeOperator();
            } else {
                setOperator(command);
                if (recordBase) {
                    // first value goes to the tape
                    recordCurrentValue();
                    // first operator goes to the tape
                    recordCurrentOperator();
                }
            }
            // An empty displayText is what hasEmptyEntry tests, and currentValue mirrors the
            // running result so tax and root keys act on it until digits arrive.
            displayText = "";
            currentValue = accumulator;
        }

        @Override
        public void finish() throws CalculatorException {
            // Folds only when digits were typed after the operator: for 2 + 3 + it adds 3 to
            // accumulator 2, giving 5 before the second + is set.
            if (hasPendingOperator() && !TextUtils.isEmpty(displayText)) {
                applyOperator(currentOperator(), currentOperand());
            }
        }
    }

    private class CommitHandler implements CommandHandler {
        @Override
        public void execute(Command command) {
            // A bare = with nothing pending does nothing. With a constant active, repeated = keeps
            // applying it: after 5 + + 3 = shows 8, another = gives 13, because the constant
            // survives the commit and processCommand first copies 8 into the accumulator.
            if (hasSecondOperand() || hasPendingOperator()) {
                commitValue(accumulator, true);
            }
        }

        /**
         * this is not a real command, but used to compute the result
         * before the execution of most of another operator command
         */
        @Override
        public void finish() throws CalculatorException {
            // Skips the fold on an empty entry, so 5 + = leaves the accumulator at 5 and
            // commitValue drops the dangling + from the tape.
            if ((hasSecondOperand() || hasPendingOperator()) && !hasEmptyEntry()) {
                applyOperator(currentOperator(), currentOperand());
            }
        }
    }

    private class ClearHandler implements CommandHandler {
        @Override
        public void execute(Command command) {
            // AC resets everything but memory. C clears only the entry, the error flag and tax
            // state, keeping the accumulator and pending operator so the operand can be retyped.
            // DELETE removes the last typed character.
            switch (command) {
                case ALL_CLEAR:
                    reset(false);
                    break;
                case CLEAR:
                    error = false;
                    currentValue = zero();
                    displayText = "";
                    clearTaxState();
                    break;
                case DELETE:
                    if (TextUtils.isEmpty(displayText)) {
                        return;
                    }
                    clearTaxState();
                    displayText = displayText.substring(0, displayText.length() - 1);
                    // A lone minus sign cannot be parsed by BigDecimal, so -5 followed by DELETE
                    // becomes 0 rather than -.
                    if (displayText.equals("-")) {
                        displayText = "0";
                    }
                    // An emptied entry reads as zero, and processCommand then leaves
                    // operatorEntered true, so the next operator replaces rather than chains.
                    currentValue = TextUtils.isEmpty(displayText) ? zero() : new BigDecimal(displayText);
                    break;
            }
        }

        @Override
        public void finish() {
            // noop
        }
    }

    private class SignHandler implements CommandHandler {
        @Override
        public void execute(Command command) {
            // With digits on screen the sign toggles as a text prefix: 12 becomes -12 and back.
            // Removal takes off the first character, so the sign is expected at the start.
            if (!TextUtils.isEmpty(displayText)) {
                displayText = displayText.contains(symbols.getMinusSign()) ?
                        displayText.substring(1) :
                        (symbols.getMinusSign() + displayText);
                currentValue = new BigDecimal(displayText);
            } else {
                // With no entry, e.g. just after 5 +, the running accumulator is negated to -5
                // instead; zero is skipped.
                if (isZero(accumulator)) {
                    return;
                }

                accumulator = accumulator.negate();
                currentValue = accumulator;
            }
        }

        @Override
        public void finish() {
            // noop
        }
    }

    private class PercentHandler implements CommandHandler {
        @Override
        public void execute(Command command) {
            // Percent works only against a pending operation: the entry is taken as a share of the
            // accumulator whichever operator is pending, so 200 × 15 % shows 200 × 0.15 = 30.
            // Dividing by 100 always terminates, so the unbounded divide cannot throw. The
            // operator stays pending.
            if (hasSecondOperand() || hasPendingOperator()) {
                BigDecimal share = currentOperand()
                        .divide(HUNDRED);
                BigDecimal result = accumulator.multiply(share);
                displayNumber(result);
            }
        }

        @Override
        public void finish() {
            // noop
        }
    }

    /**
     * One instance per direction: the inclusive one adds tax to the shown value, the other
     * extracts it. Repeated presses of one key cycle through states, which persist because
     * processCommand does not clear tax state for tax keys.
     */
    private class TaxHandler implements CommandHandler {
        private final boolean inclusive;

        public TaxHandler(boolean inclusive) {
            this.inclusive = inclusive;
        }

        @Override
        public void execute(Command command) {
            boolean capture = true;
            // With no active state a zero value is ignored and anything else is computed. Further
            // presses of the same key step: tax amount alone, then base restored with state
            // cleared, then a fresh computation. A press of the other key during a sequence falls
            // through the switch and recomputes from the value now shown.
            if (taxMode == null) {
                if (isZero(currentValue)) {
                    return;
                }
            } else if (inclusive) {
                switch (taxMode) {
                    case TAX_IN:
                        capture = false;
                        taxMode = TaxMode.TAX_ONLY_IN;
                        showTax();
                        break;
                    case TAX_ONLY_IN:
                        capture = false;
                        restoreBase();
                        break;
                }
            } else {
                switch (taxMode) {
                    case TAX_OUT:
                        capture = false;
                        taxMode = TaxMode.TAX_ONLY_OUT;
                        showTax();
                        break;
                    case TAX_ONLY_OUT:
                        capture = false;
                        restoreBase();
                        break;
                }
            }

            if (capture) {
                computeTax();
            }
        }

        private void computeTax() {
            // Keeps the pre-tax value so the third press can restore it.
            taxBase = currentValue;

            AppSettings settings = CalculatorEngine.this.settings.getSettings();
            // The percentage setting becomes a fraction in double arithmetic and is converted with
            // BigDecimal.valueOf, so a setting of 10 yields a rate of 0.1.
            BigDecimal rate = BigDecimal.valueOf(settings.getTaxPercentage().get() * .01d);
            // The rounding mode is an int code, used with the int-based setScale and divide
            // overloads of BigDecimal.
            Integer taxRoundingMode = settings.getTaxRoundingMode().get();

            if (inclusive) {
                // add the amount of tax to the current value
                taxAmount = currentValue
                        .multiply(rate)
                        .setScale(0, taxRoundingMode);
                // The tax is rounded to a whole unit: 1000 at rate 0.1 gives tax 100 and shows
                // 1100, while 999 gives 99.9 rounded by the configured mode.
                taxMode = TaxMode.TAX_IN;
                displayNumber(currentValue.add(taxAmount));
            } else {
                // extract the base value and the amount of tax from the current value
                BigDecimal divider = rate.add(BigDecimal.ONE);
                // Dividing with only a rounding mode keeps the scale of currentValue: 1100 over
                // 1.1 yields base 1000 and tax 100, while an entry typed as 11.00 gives 10.00.
                BigDecimal newBase = currentValue.divide(divider, taxRoundingMode);
                taxAmount = isZero(rate) ? zero() : currentValue.subtract(newBase);
                taxMode = TaxMode.TAX_OUT;
                displayNumber(newBase);
            }
        }

        /**
         * Third press: shows the stored base and ends the tax sequence, so the next press starts
         * over.
         */
        private void restoreBase() {
            setDisplayValue(taxBase);
            clearTaxState();
        }

        /**
         * Second press: shows only the computed tax; taxBase and taxAmount stay for the next
         * press.
         */
        private void showTax() {
            setDisplayValue(taxAmount);
        }

        @Override
        public void finish() {
            // noop
        }
    }

    private class RootHandler implements CommandHandler {
        @Override
        public void execute(Command command) throws CalculatorException {
            // Zero leaves the display as it is. A negative value sets the error state, which makes
            // processCommand ignore every key except C and AC and makes inputCharacter refuse
            // digits.
            if (!isZero(currentValue)) {
                if (currentValue.compareTo(BigDecimal.ZERO) < 0) {
                    error = true;
                    throw new CalculatorException("Square root of negative value");
                } else {
                    // The root is computed to the configured decimal scale, then rounded again
                    // through displayNumber.
                    displayNumber(squareRoot(currentValue,
                            settings.getSettings().getDecimalScale().get()));
                }
            }
        }

        @Override
        public void finish() {

        }

        /**
         * Starts from the double square root rounded to 16 significant digits, which is the answer
         * for scales below 17. Otherwise each Newton step x - (x² - n) / 2x doubles the correct
         * digits, so p runs 16, 32, 64 until it reaches the scale: a scale of 40 takes two steps.
         */
        private BigDecimal squareRoot(BigDecimal x, int scale) {
            BigDecimal rootEstimate = new BigDecimal(Math.sqrt(x.doubleValue()), MathContext.DECIMAL64);
            if (scale < 17) return rootEstimate;
            /*
             Refine the answer using Newton's method.
             We use quadratic convergence: once we have k correct places, the
             method gives us 2*k correct places when used once.
            */
            BigDecimal two = new BigDecimal(2);
            for (int p = 16; p < scale; p *= 2) {
                // Newton's iteration
                rootEstimate = rootEstimate.subtract(
                                rootEstimate.multiply(rootEstimate)
                                .subtract(x)
                                .divide( rootEstimate.multiply(two), scale, BigDecimal.ROUND_HALF_EVEN ) );
            }
            return rootEstimate;
        }
    }

    private class GtHandler implements CommandHandler {
        @Override
        public void execute(Command command) {
            // A second GT in a row clears the grand-total list, because processCommand resets
            // gtActive for any other key. The first press sums every committed result since the
            // last clear or AC: results 5 and 8 show 13.
            if (gtActive) {
                clearGt();
            } else {
                BigDecimal gt = zero();
                for (BigDecimal value : values) {
                    gt = gt.add(value);
                }
                displayNumber(gt);
                gtActive = true;
            }
        }

        @Override
        public void finish() {
            // noop
        }
    }

    private class MemoryHandler implements CommandHandler {
        @Override
        public void execute(Command command) {
            switch (command) {
                case M_RC:
                    // The first MRC shows memory and a second one in a row clears it.
                    // processCommand ignores MRC while memory is unmodified and resets
                    // memoryRecalled on every other key.
                    if (memoryRecalled) {
                        clearMemory();
                    } else {
                        memoryRecalled = true;
                        displayNumber(memory);
                    }
                    break;
                case M_ADD:
                    memoryModified = true;
                    // finish has already folded the pending operation, so 2 + 3 M+ adds 5 to
                    // memory and also commits 5 as = would, saving the tape.
                    memory = memory.add(accumulator);
                    commitValue(accumulator, true);
                    break;
                case M_SUBTRACT:
                    memoryModified = true;
                    memory = memory.subtract(accumulator);
                    commitValue(accumulator, true);
                    break;
            }
        }

        @Override
        public void finish() throws CalculatorException {
            // Same fold as CommitHandler. processCommand skips it for MRC when only a normal
            // operator is pending, so the recalled value becomes the operand that a later =
            // applies.
            if ((hasSecondOperand() || hasPendingOperator()) && !hasEmptyEntry()) {
                applyOperator(currentOperator(), currentOperand());
            }
        }
    }

    /**
     * Contract for each key group: processCommand calls finish to fold a pending operation when
     * one applies, then execute.
     */
    private interface CommandHandler {
        void execute(Command command) throws CalculatorException;
        void finish() throws CalculatorException;
    }

    /**
     * Divisor that turns a percent entry into a fraction.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * Called by commitTape after the tape was saved, with the saved Calculation.
     */
    public interface TapeListener {
        void onTapeChanged(Calculation calculation);
    }

    /**
     * the current accumulator
     */
    private BigDecimal accumulator;

    /**
     * the current value the user is entering or displaying
     */
    private BigDecimal currentValue;

    /**
     * the current String displayed by the calculator
     */
    private String displayText;

    /**
     * the current pending operator
     */
    private Command pendingOperator;

    /**
     * if the result is being shown
     */
    private boolean showingResult;

    /**
     * if the calculator is on error status
     */
    private boolean error;

    /**
     * the second operand of the current operation
     */
    private BigDecimal secondOperand;
    /**
     * the second operator of the current operation
     */
    private Command secondOperator;

    /**
     * the committed results
     */
    private List<BigDecimal> values;

    /**
     * a value for memory operations
     */
    private BigDecimal memory;

    /**
     * if the user pressed the MRC button
     */
    private boolean memoryRecalled;

    /**
     * true if memory has been modified
     */
    private boolean memoryModified;

    /**
     * true if the user pressed GT and the GT
     * is being displayed
     */
    private boolean gtActive;

    /**
     * true when the last symbol entered was an operator
     * and the current value is still the accumulator
     */
    private boolean operatorEntered;

    // tax mode

    /**
     * used to compute tax from the tax base or to go
     * back to the base ignoring tax
     */
    private BigDecimal taxBase;

    /*
     * the current tax display state
     */
    private TaxMode taxMode;

    /**
     * the computed amount of tax
     */
    private BigDecimal taxAmount;

    // state to be saved

    /**
     * current tape
     */
    private Calculation tape;

    /**
     * string form of the previous tape
     */
    private String tapeText;

    // helpers

    /**
     * number formats and symbols
     */
    private NumberSymbols symbols;

    /**
     * application configuration
     */
    private CalculatorBase settings;

    /**
     * notified when the tape has been saved
     */
    private TapeListener tapeListener;

    /**
     * grouping preference
     */
    private boolean grouping;

    // command handlers

    private CommandHandler operatorHandler = new OperatorHandler();
    /**
     * Handlers keep no state of their own apart from TaxHandler's direction; they read and write
     * the engine's fields, so one instance per key group is reused.
     */
    private CommandHandler commitHandler = new CommitHandler();
    private CommandHandler clearHandler = new ClearHandler();
    private CommandHandler signHandler = new SignHandler();
    private CommandHandler percentHandler = new PercentHandler();
    private CommandHandler gtHandler = new GtHandler();
    private CommandHandler memoryHandler = new MemoryHandler();
    private CommandHandler rootHandler = new RootHandler();
    private CommandHandler taxInHandler = new TaxHandler(true);
    private CommandHandler taxOutHandler = new TaxHandler(false);

    // persisted state

    private String note;
    private Date date;
    /**
     * Database id; zero means never saved, which isSaved and commitTape check.
     */
    private long id;

    /**
     * Restores only the identity (id, title, date) of the first stored calculator; the arithmetic
     * state starts fresh. Returns null when the database holds none.
     */
    public static CalculatorEngine load(AppDatabase database, CalculatorBase environment) {
        CalculatorEntity dbo = database.calculatorDao().getFirstCalculator();
        if (dbo != null) {
            CalculatorEngine calculator = new CalculatorEngine(dbo);
            calculator.setSettings(environment);
            return calculator;
        }
        return null;
    }

    /**
     * Starts from a full reset including memory; settings stay null until setSettings is called.
     */
    public CalculatorEngine() {
        reset(true);
    }

    public CalculatorEngine(CalculatorEntity dbo) {
        this();
        this.id = dbo.getId();
        this.note = dbo.getTitle();
        this.date = dbo.getCreatedDate();
    }

    /**
     * Besides the error case there are three: a result, an entry being typed, and an idle value.
     * Results and idle values drop trailing zeros and fall back to plain notation when settings
     * report the number as too long.
     */
    public String formatDisplay() {
        BigDecimal converted;
        if (error) {
            return "Error";
        } else if (showingResult) {
            converted = currentValue.stripTrailingZeros();
            if (settings.isTooLong(converted)) {
                return converted.toPlainString();
            } else {
                return symbols.getResultFormat().format(converted);
            }
        } else if (!TextUtils.isEmpty(displayText)) {
            NumberSymbols numberSymbols = settings.getHelper();
            String formatted = settings.isTooLong(currentValue) ?
                    currentValue.toPlainString() : symbols.getInputFormat().format(currentValue);

            // While typing, the integer part comes from the input format with grouping and the
            // fraction is copied from displayText, so a typed 12. or 1.50 keeps the bare separator
            // or trailing zero that the formatter would drop.
            if (formatted.contains(numberSymbols.getDecimalSeparator())) {
                formatted = formatted.substring(0, formatted.indexOf(numberSymbols.getDecimalSeparator()));
            }

            if (displayText.contains(".")) {
                String frac = displayText.substring(displayText.indexOf("."));
                formatted += frac.replaceAll("\\.", numberSymbols.getDecimalSeparator());
            }

            return formatted;
        } else {
            converted = currentValue.stripTrailingZeros();
            if (settings.isTooLong(converted)) {
                return converted.toPlainString();
            } else {
                return symbols.getInputFormat().format(converted);
            }
        }
    }

    /**
     * Valid only while hasSecondOperand() is true, since it reads secondOperand and
     * secondOperator; the constant set by 5 + + shows as +5.
     */
    public String formatConstant() {
        String result = settings.isTooLong(secondOperand) ? secondOperand.stripTrailingZeros().toPlainString() :
                symbols.getInputFormat().format(secondOperand.stripTrailingZeros());
        return secondOperator.symbol + result;
    }

    public Date getDate() {
        return date;
    }

    public Command getOperator() {
        return pendingOperator;
    }

    public CalculatorBase getSettings() {
        return settings;
    }

    /**
     * After a tape is saved and replaced, tapeText keeps the old tape's text, so it stays readable
     * until the next key or digit clears it.
     */
    public String getTapeText() {
        return TextUtils.isEmpty(tapeText) ? tape.toString() : tapeText;
    }

    public TaxMode getTaxMode() {
        return taxMode;
    }

    public boolean hasOperator() {
        return pendingOperator != null;
    }

    public boolean hasSecondOperand() {
        return secondOperator != null;
    }

    public boolean hasValues() {
        return !values.isEmpty();
    }

    public boolean isMemoryModified() {
        return this.memoryModified;
    }

    public boolean hasTaxState() {
        return this.taxMode != null;
    }

    public boolean isSaved() {
        return getId() != 0;
    }

    public List<Calculation> getTapeEntries() {
        return Calculation.loadForCalculator(this.settings.getDatabase(), this);
    }

    public void processCommand(Command command) throws CalculatorException {
        // In error state only C and AC get through.
        if (error && command != Command.ALL_CLEAR && command != Command.CLEAR) {
            return;
        }

        // any command but tax commands drops the string form of the previous tape
        if (command != Command.TAX_IN && command != Command.TAX_OUT) {
            clearTapeText();
        }

        CommandHandler commandHandler = handlerFor(command);

        // After = the COMMIT marker is dropped, so the shown result becomes a plain value that the
        // next key starts from; a constant operation survives this.
        if (showingResult && pendingOperator == Command.COMMIT) {
            clearOperator();
        }

        // MRC does nothing until the memory has been modified
        if (command == Command.M_RC) {
            if (!isMemoryModified()) {
                return;
            }
        } else {
            memoryRecalled = false;
        }

        if (command != Command.GT) {
            gtActive = false;
        }

        // for tax commands, do not clear tax state
        if (command != Command.TAX_IN && command != Command.TAX_OUT) {
            clearTaxState();
        }

        // With a constant, the value on screen becomes the accumulator and finish folds the
        // constant in; with nothing pending, the entry becomes the accumulator; with an operator
        // pending, finish folds the entry into the accumulator.
        if (hasSecondOperand()) {
            accumulator = currentValue;
            commandHandler.finish();
        } else if (!hasPendingOperator()) {
            accumulator = currentValue;
        } else if (command != Command.M_RC) {
            // some commands requires previous calculation; MRC replaces the entry instead
            commandHandler.finish();
        }

        commandHandler.execute(command);

        // Only the commands listed here leave a value on screen that counts as a fresh entry, and
        // DELETE while digits remain. Every other command leaves the engine in the "operator just
        // entered" state.
        operatorEntered = !(
                ((command == Command.ROOT) || (command == Command.PERCENT)) ||
                ((command == Command.SWITCH_SIGN)) ||
                ((command == Command.DELETE) && !TextUtils.isEmpty(displayText)) ||
                ((command == Command.TAX_IN) || (command == Command.TAX_OUT)) ||
                ((command == Command.M_RC) || (command == Command.GT))
        );
    }

    /**
     * Maps each key to the shared handler of its group; every Command constant has a case.
     */
    private CommandHandler handlerFor(Command command) {
        switch (command) {
            case ADD:
                // fall through
            case SUBTRACT:
                // fall through
            case MULTIPLY:
                // fall through
            case DIVIDE:
                return operatorHandler;
            case COMMIT:
                return commitHandler;
            case ALL_CLEAR:
                // fall through
            case CLEAR:
                // fall through
            case DELETE:
                return clearHandler;
            case SWITCH_SIGN:
                return signHandler;
            case PERCENT:
                return percentHandler;
            case ROOT:
                return rootHandler;
            case GT:
                return gtHandler;
            case M_RC:
                // fall through
            case M_ADD:
                // fall through
            case M_SUBTRACT:
                return memoryHandler;
            case TAX_IN:
                return taxInHandler;
            case TAX_OUT:
                return taxOutHandler;
            default:
                throw new IllegalArgumentException("unknown command: " + command);
        }
    }

    /**
     * Appends one typed character to the entry. Returns false without appending in error state, on
     * a second decimal point, or for anything that is not a digit.
     */
    public boolean inputCharacter(char ch) {
        if (error) {
            return false;
        }

        // deleting the string form of the previous tape
        clearTapeText();

        String s = String.valueOf(ch);

        // A comma is taken as the decimal point, since displayText always uses '.' so BigDecimal
        // can parse it.
        if (",".equals(s)) {
            s = ".";
        }

        // Typing after a result starts a new entry; after = the COMMIT marker goes too, so 5 + 3 =
        // followed by 2 starts a fresh calculation from 2.
        if (showingResult) {
            displayText = "";
            showingResult = false;

            if (pendingOperator == Command.COMMIT) {
                clearOperator();
            }
        }

        // for memory MRC
        memoryRecalled = false;

        // for GT
        gtActive = false;

        // if you enter a single number while adjusting tax
        clearTaxState();

        if (".".equals(s)) {
            if (displayText.contains(".")) {
                // there is already a dot in the input
                return false;
            } else if (TextUtils.isEmpty(displayText)) {
                // A leading point becomes 0., so the text always parses.
                displayText = "0";
            }
        } else {
            if (!TextUtils.isDigitsOnly(s)) {
                return false;
            }
        }

        // setDisplayText reparses the text, keeping currentValue equal to what was typed.
        setDisplayText(displayText + s);

        operatorEntered = false;

        return true;
    }

    /**
     * Feeds each character in turn and stops at the first refused one; characters before it stay
     * applied.
     */
    public boolean inputString(String s) {
        if (error) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!inputCharacter(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * this method expects the text to be displayed on the calculator screen or tape
     * not only numbers and data, but operations as well.
     * @param text
     * @throws CalculatorException
     */
    public void inputText(String text) throws CalculatorException {
        if (error) {
            return;
        }

        // Full-width digits map to ASCII, the locale decimal separator and digits go to
        // inputCharacter, ASCII and full-width operator signs become commands, and anything else
        // is skipped. A CalculatorException from a command ends the walk.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);

            // replace full width numbers
            if ('０' <= ch && ch <= '９') {
                // Full-width digits form one contiguous run as ASCII digits do, so the offset from
                // full-width zero gives the ASCII digit.
                ch = (char) (ch - '０' + '0');
            }

            // Checked before the switch, so '.' is taken only when it is the locale separator;
            // otherwise it reaches default and is ignored.
            if (symbols.getDecimalSeparatorChar() == ch) {
                inputCharacter(ch);
                continue;
            }

            Command command;
            switch (ch) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    inputCharacter(ch);
                    continue;
                case '+':
                    // fall through
                case '\uFF0B':
                    command = Command.ADD;
                    break;
                case '-':
                    // fall through
                case '\u30FC':
                    command = Command.SUBTRACT;
                    break;
                case '*':
                    // fall through
                case '\u00D7':
                    // fall through
                case '\uFF0A':
                    command = Command.MULTIPLY;
                    break;
                case '/':
                    // fall through
                case '\u00F7':
                    // fall through
                case '\uFF0F':
                    command = Command.DIVIDE;
                    break;
                case '=':
                    // fall through
                case '\uFF1D':
                    command = Command.COMMIT;
                    break;
                case '%':
                    // fall through
                case '\uFF05':
                    command = Command.PERCENT;
                    break;
                case '\u221A':
                    command = Command.ROOT;
                    break;
                default:
                    // other characters are ignored
                    continue;
            }

            processCommand(command);
        }
    }

    /**
     * Stamps the date, writes an entity built from this engine and keeps the returned id, which
     * isSaved then checks.
     */
    public void save() {
        AppDatabase database = settings.getDatabase();
        this.date = new Date();
        CalculatorEntity dbo = new CalculatorEntity(this);
        id = dbo.save(database);
    }

    public void saveAndResetTape() {
        commitTape();
        resetTape(false);
    }

    /**
     * Throws IllegalStateException unless the engine was saved first. The listener fires only when
     * saveAll reports success.
     */
    public void commitTape() {
        if (!isSaved()) {
            throw new IllegalStateException("save the calculator at first.");
        }
        tape.setCalculator(this);

        if (tape.saveAll()) {
            if (tapeListener != null) {
                tapeListener.onTapeChanged(tape);
            }
        }
    }

    public void setTapeListener(TapeListener tapeListener) {
        this.tapeListener = tapeListener;
    }

    /**
     * Also caches the helper symbols and the grouping flag, and points the current tape at the new
     * settings.
     */
    public void setSettings(CalculatorBase settings) {
        this.settings = settings;
        this.symbols = settings.getHelper();
        this.grouping = settings.getSettings().getIndianSeparatorEnabled().get();
        if (this.tape != null) {
            this.tape.setEnvironment(settings);
        }
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Clears entry, accumulator, operator, grand-total list, constant and tax state and starts a
     * new tape; memory is cleared only when reloading, so AC keeps it. resetTape(true) leaves
     * tapeText as it was.
     */
    public void reset(boolean reloading) {
        this.error = false;
        this.displayText = "";
        this.accumulator = zero();
        this.currentValue = zero();
        this.pendingOperator = null;
        this.values = new ArrayList<>();

        resetTape(true);
        clearSecondOperand();
        clearTaxState();

        if (reloading) {
            clearMemory();
        }
    }

    /**
     * compareTo ignores scale, so 0.00 counts as zero where equals would not.
     */
    private boolean isZero(BigDecimal value) {
        return BigDecimal.ZERO.compareTo(value) == 0;
    }

    private BigDecimal zero() {
        return BigDecimal.ZERO;
    }

    /**
     * While a constant is active it replaces the entry as the operand to apply.
     */
    private BigDecimal currentOperand() {
        return hasSecondOperand() ? secondOperand : currentValue;
    }

    /**
     * Likewise the constant's operator takes precedence over the pending one.
     */
    private Command currentOperator() {
        return hasSecondOperand() ? secondOperator : pendingOperator;
    }

    /**
     * COMMIT is stored as pendingOperator after = but carries no arithmetic, so it does not count
     * as pending.
     */
    private boolean hasPendingOperator() {
        return pendingOperator != null && pendingOperator != Command.COMMIT;
    }

    private boolean isArithmeticOperator() {
        return pendingOperator != null &&
                (
                        pendingOperator == Command.ADD ||
                        pendingOperator == Command.SUBTRACT ||
                        pendingOperator == Command.MULTIPLY ||
                        pendingOperator == Command.DIVIDE
                );
    }

    private boolean endsChain(Command command) {
        return command == Command.COMMIT || command == Command.M_ADD || command == Command.M_SUBTRACT;
    }

    /**
     * True when any operator, COMMIT included, is set and nothing has been typed since.
     */
    private boolean hasEmptyEntry() {
        return pendingOperator != null && TextUtils.isEmpty(displayText);
    }

    private boolean deferOperator(Command command, BigDecimal value) {
        // pressing the same operator again without a new entry
        // keeps it with the current operand as a second operation
        if (hasEmptyEntry() && pendingOperator == command && !isZero(currentValue)) {
            // Needs a non-zero value: 0 + + sets no constant.
            secondOperator = command;
            secondOperand = new BigDecimal(value.toPlainString());
            return true;
        }

        return false;
    }

    /**
     * Rounds through the helper's rounding format; commas become dots because BigDecimal accepts
     * only '.' as the decimal point. showingResult makes the next digit start a new entry.
     */
    private void displayNumber(BigDecimal value) {
        String result = settings.getHelper().getRoundingFormat().format(value).replaceAll(",", ".");
        displayText = (new BigDecimal(result)).toPlainString();
        currentValue = new BigDecimal(displayText);
        showingResult = true;
    }

    private void commitValue(BigDecimal result, boolean storeValue) {
        if (storeValue) {
            // if there is an empty entry, simply remove the last step, since it is an operator
            // if the user pressed <number> then <op> then <commit>
            if (hasEmptyEntry()) {
                tape.removeLastStep();
            } else {
                // currentValue still holds the operand here, since it is replaced only below: for
                // 2 + 3 = this records 3.
                recordCurrentValue();

                if (hasSecondOperand()) {
                    // a second operation also records its operator and operand
                    recordPendingValue();
                }
            }
        }

        currentValue = result;
        displayText = result.toPlainString();

        // after a commit the commit is the pending operator
        setOperator(Command.COMMIT);

        showingResult = true;

        if (storeValue) {
            // Each stored result joins the grand-total list used by GT. The tape then reads 2 + 3
            // = 5 and is saved and replaced, which needs a saved engine.
            values.add(result);

            // record the commit and its result, then save the tape
            recordOperator(pendingOperator);
            recordCurrentValue();

            saveAndResetTape();
        }
    }

    /**
     * Combines the accumulator with the operand and stores the result back. Addition, subtraction
     * and multiplication are exact; division uses the configured scale and rounding, so with scale
     * 2 and half-up rounding 1 ÷ 3 gives 0.33. COMMIT or any other key leaves the accumulator
     * unchanged.
     */
    private void applyOperator(Command operator, BigDecimal operand) throws CalculatorException {
        BigDecimal localResult;

        switch (operator) {
            case ADD:
                localResult = accumulator.add(operand);
                break;
            case SUBTRACT:
                localResult = accumulator.subtract(operand);
                break;
            case MULTIPLY:
                localResult = accumulator.multiply(operand);
                break;
            case DIVIDE:
                // Sets the error state before throwing, so later keys are ignored until C or AC.
                if (isZero(operand)) {
                    // divide by zero
                    error = true;
                    throw new CalculatorException("divide by 0");
                } else {
                    AppSettings appSettings = settings.getSettings();
                    localResult = accumulator.divide(operand, appSettings.getDecimalScale().get(), appSettings.getRoundingMode().get());
                }
                break;
            default:
                // other commands do not carry operations
                return;
        }

        accumulator = localResult;
    }

    /**
     * With resetText false the outgoing tape's text is kept in tapeText for getTapeText. The new
     * tape takes the current settings, which are still null during construction.
     */
    private void resetTape(boolean resetText) {
        if (!resetText) {
            // keep the string form of the old tape
            tapeText = tape != null ? tape.toString() : null;
        }

        tape = new Calculation();
        tape.setEnvironment(settings);
    }

    /**
     * Records the constant's operator, then its operand without trailing zeros.
     */
    private void recordPendingValue() {
        recordCurrentOperator();

        Step step = new Step();
        step.value = secondOperand.stripTrailingZeros().toPlainString();
        tape.addStep(step);
    }

    /**
     * Records currentValue in plain notation without trailing zeros, so 5.00 appears as 5.
     */
    private void recordCurrentValue() {
        Step step = new Step();
        step.value = currentValue.stripTrailingZeros().toPlainString();
        tape.addStep(step);
    }

    private void recordCurrentOperator() {
        recordOperator(currentOperator());
    }

    private void recordOperator(Command tapeOperator) {
        Step step = new Step();
        step.action = tapeOperator;
        tape.addStep(step);
    }

    /**
     * After an operator the last step is that operator's step, so only its action is overwritten;
     * an empty tape gets a new operator step instead.
     */
    private void updateTapeOperator() {
        Step step = tape.getLastStep();
        if (step != null) {
            step.action = currentOperator();
        } else {
            recordCurrentOperator();
        }
    }

    /**
     * Also clears operatorEntered, so the next operator after a cleared = is recorded normally.
     */
    private void clearOperator() {
        pendingOperator = null;
        operatorEntered = false;
    }

    private void clearSecondOperand() {
        secondOperator = null;
        secondOperand = null;
    }

    private void clearMemory() {
        memory = zero();
        memoryRecalled = false;
        memoryModified = false;
    }

    /**
     * Empties the committed results, so the next GT starts from zero.
     */
    private void clearGt() {
        gtActive = false;
        values.clear();
    }

    private void clearTaxState() {
        taxBase = null;
        taxMode = null;
        taxAmount = null;
    }

    private void clearTapeText() {
        tapeText = null;
    }

    /**
     * Any operator, COMMIT included, marks operatorEntered until a digit arrives.
     */
    private void setOperator(Command command) {
        pendingOperator = command;
        operatorEntered = true;
    }

    /**
     * Same rounding and parsing as displayNumber; used to show tax figures as a result.
     */
    private void setDisplayValue(BigDecimal result) {
        String formatted = settings.getHelper().getRoundingFormat().format(result)
                .replaceAll(",", ".");
        currentValue = new BigDecimal(formatted);
        displayText = currentValue.toPlainString();

        showingResult = true;
    }

    /**
     * Callers pass text BigDecimal can parse: digits with at most one '.' and an optional leading
     * minus.
     */
    private void setDisplayText(String text) {
        this.displayText = text;
        this.currentValue = new BigDecimal(this.displayText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match readFromParcel exactly, since parcel values carry no names.
     * Booleans go through writeValue so they read back as Boolean objects; operatorEntered,
     * symbols, settings and the listener are not written, so a restored engine starts with
     * operatorEntered false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeValue(this.grouping);
        dest.writeString(this.note);
        dest.writeSerializable(this.date);

        dest.writeString(this.displayText);
        dest.writeSerializable(this.accumulator);
        dest.writeSerializable(this.currentValue);
        dest.writeSerializable(this.pendingOperator);

        dest.writeValue(this.showingResult);
        dest.writeValue(this.error);
        dest.writeSerializable(this.secondOperand);
        dest.writeSerializable(this.secondOperator);

        dest.writeSerializable((Serializable) this.values);

        dest.writeSerializable(this.memory);
        dest.writeValue(this.memoryRecalled);
        dest.writeValue(this.memoryModified);
        dest.writeValue(this.gtActive);

        dest.writeSerializable(this.taxBase);
        dest.writeSerializable(this.taxMode);
        dest.writeSerializable(this.taxAmount);

        dest.writeParcelable(this.tape, flags);
        dest.writeString(this.tapeText);
    }

    /**
     * Creator required by Parcelable; the engine it returns has no settings attached.
     */
    public static final Parcelable.Creator<CalculatorEngine> CREATOR = new Parcelable.Creator<CalculatorEngine>() {
        @Override
        public CalculatorEngine createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public CalculatorEngine[] newArray(int size) {
            return new CalculatorEngine[size];
        }
    };

    public String getNote() {
        return note;
    }

    /**
     * Builds a fresh engine through the default constructor, then overwrites each field in write
     * order. Settings stay null until restoreFromParcel or a caller runs setSettings.
     */
    private static CalculatorEngine readFromParcel(Parcel source) {
        CalculatorEngine calculator = new CalculatorEngine();
        calculator.id = source.readLong();
        calculator.grouping = (Boolean) source.readValue(CalculatorEngine.class.getClassLoader());
        calculator.note = source.readString();
        calculator.date = (Date) source.readSerializable();

        calculator.displayText = source.readString();
        calculator.accumulator = (BigDecimal) source.readSerializable();
        calculator.currentValue = (BigDecimal) source.readSerializable();
        calculator.pendingOperator = (Command) source.readSerializable();

        calculator.showingResult = (Boolean) source.readValue(CalculatorEngine.class.getClassLoader());
        calculator.error = (Boolean) source.readValue(CalculatorEngine.class.getClassLoader());
        calculator.secondOperand = (BigDecimal) source.readSerializable();
        calculator.secondOperator = (Command) source.readSerializable();

        calculator.values = (List<BigDecimal>) source.readSerializable();

        calculator.memory = (BigDecimal) source.readSerializable();
        calculator.memoryRecalled = (Boolean) source.readValue(CalculatorEngine.class.getClassLoader());
        calculator.memoryModified = (Boolean) source.readValue(CalculatorEngine.class.getClassLoader());
        calculator.gtActive = (Boolean) source.readValue(CalculatorEngine.class.getClassLoader());

        calculator.taxBase = (BigDecimal) source.readSerializable();
        calculator.taxMode = (TaxMode) source.readSerializable();
        calculator.taxAmount = (BigDecimal) source.readSerializable();

        calculator.tape = source.readParcelable(CalculatorEngine.class.getClassLoader());
        calculator.tapeText = source.readString();

        return calculator;
    }

    /**
     * Rebuilds an engine from a parcel and attaches settings, which also points the restored tape
     * at them.
     */
    public static CalculatorEngine restoreFromParcel(Parcel source, CalculatorBase environment) {
        CalculatorEngine calculator = CREATOR.createFromParcel(source);
        calculator.setSettings(environment);
        return calculator;
    }

    /**
     * Writes the state into a pooled Parcel and rewinds it to position 0 so it can be read back
     * directly, for example by restoreFromParcel.
     */
    public Parcel toParcel() {
        Parcel dest = Parcel.obtain();
        writeToParcel(dest, 0);
        dest.setDataPosition(0);
        return dest;
    }

    public long getId() {
        return id;
    }

    /**
     * Thrown for divide by zero and for a negative root; both set the error flag first.
     */
    public static class CalculatorException extends Exception {
        public CalculatorException(String detailMessage) {
            super(detailMessage);
        }
    }
}
