/*
 * A vertical form field that stacks a floating label, a single-line EditText and a 2dp underline.
 * Its colors follow its state: grey by default or after losing focus, blue while focused or
 * holding text, and red on error. Text and focus listeners on the EditText drive the label, which
 * is hidden while the field is empty, shown and slid up when the first character arrives, and slid
 * down when the text is emptied. Callers set it up through the public setters for label, hint,
 * input type, error and enablement. They can also turn on a phone-number watcher that adds
 * parentheses, a space and a dash as digits are typed.
 */
package com.evvotec.childjournal.controllers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.res.ResourcesCompat;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.utilities.AppLogger;

public class CustomInputLayout extends LinearLayout {
    private EditText inputView;
    private TextView lableView;
    private View lineView;
    /**
     * These colors are parsed with Color.parseColor on every state change; they are static and not
     * final, so changing one affects every instance.
     */
    static String activeColor = "#007bdf";
    static String errorColor = "#ff0000";
    static String defaultColor = "#9A9A9A";

    /**
     * Shared between beforeTextChanged and afterTextChanged of the phone watcher: true when the
     * last edit removed more characters than it added.
     */
    private boolean backspacingFlag = false;
    /**
     * Set just before the phone watcher calls setText, so the nested afterTextChanged that setText
     * triggers is skipped instead of formatting the text again.
     */
    private boolean editedFlag = false;
    /**
     * Number of characters between the cursor and the end of the text, taken before each edit so
     * the cursor can return to the same distance from the end after formatting.
     */
    private int cursorComplement;
    /**
     * True once the label has been raised; it stops the slide-up from replaying on each keystroke
     * and is cleared when the text becomes empty.
     */
    private boolean isLabelAnimated = false;
    private final Context context;
    /**
     * Label text set through setLable, kept apart from the label view so setActive can restore it
     * after setError has replaced the visible text.
     */
    private String mLabelText;

    public CustomInputLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CustomInputLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public CustomInputLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Needs API 21 because of setFontFeatureSettings. Builds the EditText with the regular font,
     * 14sp text and no background, with the separate line view drawn as the underline, then
     * attaches the touch, text and focus listeners.
     */
    @RequiresApi(api = 21)
    private View createInputView() {
        inputView = new EditText(getContext());
        setfontFamilyinputViewRegularRobotic();
        setInputViewTextSize(14);
        inputView.setFontFeatureSettings(String.valueOf(R.font.montserrat_regular));
        inputView.setBackground(null);
        inputView.setSingleLine(true);
        inputView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch, a field with non-blank text shows the active label and marks it as
                // already raised, so the next keystroke does not animate it again. A blank field
                // only takes the active colors and keeps the label hidden. Returning false lets
                // the EditText handle the touch as usual.
                if (!inputView.getText().toString().trim().equals("")) {
                    setActive();
                    isLabelAnimated = true;
                } else {
                    setFocussed();
                }
                return false;
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                AppLogger.Logger.debug("beforeTextChanged", "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppLogger.Logger.debug("onTextChanged", "onTextChanged");
                // Acts only while the field has focus, so setInputText or setData calls on an
                // unfocused field leave the label state to those methods.
                if (inputView.hasFocus()) {
                    if (s.toString().length() > 0) {
                        setActive();
                    } else {
                        setFocussed();
                    }
                    // Length 1 means the first character has just arrived, or the text has shrunk
                    // to one character. At that point the label slides up, unless it is already
                    // raised.
                    if (s.toString().length() == 1) {
                        animateIfRequired();
                    }
                    // Emptying the field, for example by deleting the last character, clears the
                    // raised flag and slides the label down; setFocussed above has already hidden
                    // it.
                    if (s.toString().length() == 0) {
                        isLabelAnimated = false;
                        animateLableDown();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                AppLogger.Logger.debug("afterTextChanged", "afterTextChanged");
            }
        });

        // Focus changes only recolor the label and line; they never change the label's visibility.
        inputView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ativeFocus();
                } else {
                    inActiveFocus();
                }
            }
        });
        return inputView;
    }

    private View createLableView() {
        lableView = new TextView(getContext());
        setfontFamilylableViewRegularRobotic();
        setLableViewTextSize(12);
        return lableView;
    }

    private View createLineView() {
        lineView = new View(getContext());
        // Converts 2dp to pixels for the current screen. At a density of 2.0 that gives 4px, and
        // the cast drops any fraction.
        int height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        lineView.setLayoutParams(lp);

        return lineView;
    }

    private void ativeFocus() {
        lableView.setTextColor(Color.parseColor(activeColor));
        lineView.setBackgroundColor(Color.parseColor(activeColor));
    }

    public String getInputText() {
        return inputView.getText().toString().trim();
    }

    /**
     * Children are added in display order: label, input, line. setDefault runs last because it
     * needs all three views.
     */
    private void init() {
        setOrientation(VERTICAL);
        addView(createLableView());
        addView(createInputView());
        addView(createLineView());
        setDefault();
    }

    private void inActiveFocus() {
        lableView.setTextColor(Color.parseColor(defaultColor));
        lineView.setBackgroundColor(Color.parseColor(defaultColor));
    }

    /**
     * Restores the stored label text, so an error message left by setError is replaced as soon as
     * the user types.
     */
    private void setActive() {
        setLable(mLabelText);
        lableView.setVisibility(VISIBLE);
        lableView.setTextColor(Color.parseColor(activeColor));
        lineView.setBackgroundColor(Color.parseColor(activeColor));
    }

    /**
     * Null or empty text only hides the label and leaves the current input as it is. Otherwise the
     * text is set and the label shown in grey, as for an unfocused field that has text.
     */
    public void setData(String text) {
        if (text == null || text.equalsIgnoreCase("")) {
            lableView.setVisibility(INVISIBLE);
        } else {
            setInputText(text);
            lableView.setVisibility(VISIBLE);
            lableView.setTextColor(Color.parseColor(defaultColor));
            lineView.setBackgroundColor(Color.parseColor(defaultColor));
        }

    }

    public void setDefault() {
        lableView.setVisibility(INVISIBLE);
        lableView.setTextColor(Color.parseColor(defaultColor));
        lineView.setBackgroundColor(Color.parseColor(defaultColor));
    }

    /**
     * Shows the error text in the label slot, in red, replacing the visible label; mLabelText
     * keeps the label for setActive.
     */
    public void setError(String text) {
        lableView.setVisibility(VISIBLE);
        lableView.setText(text);
        lableView.setTextColor(Color.parseColor(errorColor));
        lineView.setBackgroundColor(Color.parseColor(errorColor));
    }

    private void setFocussed() {
        lableView.setVisibility(INVISIBLE);
        lableView.setTextColor(Color.parseColor(activeColor));
        lineView.setBackgroundColor(Color.parseColor(activeColor));
    }

    public void setInputEnable(Boolean isEnable) {
        inputView.setEnabled(isEnable);
    }

    public void setInputHint(String inputHint) {
        inputView.setHint(inputHint);
    }

    /**
     * Allows line breaks and sets IME_FLAG_NO_ENTER_ACTION, so the Enter key inserts a newline
     * instead of running an action.
     */
    public void setInputMultiline() {
        inputView.setSingleLine(false);
        inputView.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
    }

    public void setInputText(String inputText) {
        inputView.setText(inputText);
    }

    public void setInputTypeEmailForInputField() {
        inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public void setInputTypeNumberForInputField() {
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void setInputTypePasswordForInputField() {
        inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    void setInputViewTextSize(int textSizeInSP) {
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSP);
    }

    /**
     * False uses GONE, so the field takes no space. True makes all three children visible,
     * including the label even when the field is empty.
     */
    public void setInputVisibility(boolean visibility) {
        int visiblity = visibility == true ? VISIBLE : GONE;
        inputView.setVisibility(visiblity);
        lineView.setVisibility(visiblity);
        lableView.setVisibility(visiblity);
    }

    public void setLable(String text) {
        mLabelText = text;
        lableView.setText(text);
    }

    void setLableViewTextSize(int textSizeInSP) {
        lableView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSP);
    }

    /**
     * Uses INVISIBLE rather than GONE, so hiding the label keeps its space and the input does not
     * shift.
     */
    public void setLableVisibility(boolean visibility) {
        int visiblity = visibility == true ? VISIBLE : INVISIBLE;
        lableView.setVisibility(visiblity);
    }

    private void setfontFamilyinputViewRegularRobotic() {
        Typeface tf = ResourcesCompat.getFont(context, R.font.montserrat_regular);
        inputView.setTypeface(tf);
    }

    private void setfontFamilylableViewRegularRobotic() {
        Typeface tf = ResourcesCompat.getFont(context, R.font.montserrat_regular);
        lableView.setTypeface(tf);
    }

    /**
     * Only true attaches the watcher. False does not remove one already added, and calling with
     * true twice adds two.
     */
    public void setPhoneNumberWatcher(boolean value) {
        if (value) textWatcherForPhone();
    }


    /**
     * Adds a second TextWatcher beside the label watcher from createInputView. None of its
     * overrides call super, so PhoneNumberFormattingTextWatcher's own formatting never runs and
     * the logic below takes its place.
     */
    void textWatcherForPhone() {
        // Formats the digits as "(xxx) xxx-xxxx" while typing forward
        inputView.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the cursor's distance from the end, and whether the edit deletes (count
                // > after), before the text changes.
                cursorComplement = s.length() - inputView.getSelectionStart();
                backspacingFlag = count > after;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                // Works on digits only, so any parentheses, spaces and dashes already present are
                // removed and added again on each pass.
                string = string.replaceAll("[^\\d]", "");

                // The pass caused by this watcher's own setText only clears the flag, which keeps
                // the formatting from running again on its own output.
                if (editedFlag) {
                    editedFlag = false;
                } else {
                    // Deletions are never formatted, so the user can backspace through the
                    // punctuation. With 6 or more digits, for example 1234567, the text becomes
                    // (123) 456-7.
                    if (string.length() >= 6 && !backspacingFlag) {
                        editedFlag = true;
                        String ans = "(" + string.substring(0, 3) + ") " + string.substring(3, 6) + "-"
                                + string.substring(6);
                        inputView.setText(ans);
                        try {
                            // Puts the cursor back at the same distance from the end as before. If
                            // the computed index is out of range, the exception is ignored and the
                            // cursor stays where it is.
                            inputView.setSelection(inputView.getText().length() - cursorComplement);
                        } catch (Exception e) {
                        }

                    } else if (string.length() >= 3 && !backspacingFlag) {
                        // Three to five digits get only the area-code part: 1234 becomes (123) 4,
                        // and 123 becomes (123) followed by a space.
                        editedFlag = true;
                        String ans = "(" + string.substring(0, 3) + ") " + string.substring(3);
                        inputView.setText(ans);
                        try {
                            inputView.setSelection(inputView.getText().length() - cursorComplement);
                        } catch (Exception e) {
                        }

                    }
                }
            }
        });
    }

    /**
     * Slides the label up only when it has not already been raised.
     */
    private void animateIfRequired() {
        if (!isLabelAnimated) {
            animateLableUp();
        }

    }

    private void animateLableUp() {
        Animation animatemove = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_up);
        animatemove.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The raised flag is set only when the slide-up finishes, not when it starts.
                isLabelAnimated = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        lableView.startAnimation(animatemove);
    }

    /**
     * Slides the label down without touching isLabelAnimated; the caller clears that flag before
     * calling this.
     */
    private void animateLableDown() {
        Animation animatemove = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_down);
        animatemove.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        lableView.startAnimation(animatemove);
    }


}
