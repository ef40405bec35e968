/*
 * Makes each word of its text tappable. init wraps every word in a span, and a tap on a word sends
 * it to the server for lookup. The result then opens a WordInfoPopupWindow with its translation
 * and definitions near the touch. All spans share lookupInProgress and wordDef, so one lookup runs
 * at a time, and the success callback reads the latest result.
 */
package com.mivenix.android.ui.controls.popup_text_view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.mivenix.android.R;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.WordDef;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.LookupWordRequest;

import java.text.BreakIterator;
import java.util.Locale;

public class PopUpSpanTextView extends AppCompatTextView {
    final static String TAG = PopUpSpanTextView.class.getSimpleName();
    private Spannable spans;
    boolean spanClickable = true;
    boolean lookupInProgress;
    private String bubbleKey;
    private String languageCode1;
    private String languageCode2;
    private int linesCount;
    WordDef wordDef;
    LayoutInflater layoutInflater;

    public PopUpSpanTextView(Context context) {
        super(context);
        init(context);
    }

    public PopUpSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PopUpSpanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void init(String bubbleKey, String text, String languageCode1, String languageCode2) {
        this.bubbleKey = bubbleKey;
        this.languageCode1 = languageCode1;
        this.languageCode2 = languageCode2;
        setText(text);
        // Must come before the cast below: once a TextView has a movement method it keeps its text
        // as a Spannable.
        setMovementMethod(LongClickLinkMovementMethod.getInstance());
        spans = (Spannable) getText();
        int end;
        // Segments from a US word BreakIterator get a span only when their first char is a letter
        // or digit; for "Hi, you" the segments are "Hi", ",", " " and "you", and only "Hi" and
        // "you" are wrapped.
        BreakIterator boundary = BreakIterator.getWordInstance(Locale.US);
        boundary.setText(text);
        int start = boundary.first();
        for (end = boundary.next();
             end != BreakIterator.DONE;
             start = end, end = boundary.next()) {
            String word = text.substring(start, end);
            if (Character.isLetterOrDigit(word.charAt(0))) {

                LongClickableSpan clickableSpan = getClickableSpan(word);
                spans.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }


        // Captured once here; getUpdatedLinesCount returns it without counting again.
        linesCount = getLineCount();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Scrolling is disabled.
    }

    /**
     * Each span keeps its own word and highlight flag; widget.invalidate() redraws it through
     * updateDrawState.
     */
    private LongClickableSpan getClickableSpan(final String word) {
        return new LongClickableSpan() {
            boolean highlighted;

            // Long presses on a word do nothing.
            @Override
            public void onLongClick(View widget, float x, float y) {
            }

            @Override
            public void onClick(View widget, float x, float y) {
                // lookupInProgress blocks a second lookup while one is running. It is cleared when
                // the popup is shown or dismissed, or when the lookup fails.
                if (!spanClickable || lookupInProgress) return;

                lookupInProgress = true;

                // Runs only after a successful lookup has stored wordDef; lookupWord does not read
                // its return value.
                lookupWord(word, msg -> {

                    highlighted = true;
                    widget.invalidate();

                    WordInfoPopupWindow popupWindow = new WordInfoPopupWindow(layoutInflater, wordDef.getTrans(), wordDef.getDefs());

                    popupWindow.setOnDismissListener(() -> {
                        highlighted = false;
                        lookupInProgress = false;
                        widget.invalidate();
                    });

                    // When the view is no longer on screen, no popup is shown, and the highlight
                    // and the lookup lock are cleared at once.
                    if (PopUpSpanTextView.this.isShown()) {
                        lookupInProgress = false;
                        popupWindow.showAtTouch(widget, x, y);
                    } else {
                        highlighted = false;
                        lookupInProgress = false;
                        widget.invalidate();
                    }

                    return false;
                });
            }

            // Left empty because LongClickLinkMovementMethod calls the overload that takes
            // coordinates.
            @Override
            public void onClick(View widget) {

            }

            // Not calling super drops ClickableSpan's link colour and underline; words stay black
            // and get a background colour only while highlighted.
            @Override
            public void updateDrawState(TextPaint ds) {
                if (highlighted) {
                    ds.setColor(Color.BLACK);
                    ds.bgColor = ContextCompat.getColor(getContext(), R.color.lz_dark_red_o100);
                } else {
                    ds.setColor(Color.BLACK);
                    ds.bgColor = 0;
                }
            }
        };
    }

    /**
     * Sends the lower-cased word with the bubble key and both language codes; errors only clear
     * lookupInProgress.
     */
    void lookupWord(String word, Handler.Callback callback) {
        RetrofitManager.getInstance(getContext()).buildLookupWordCall(getContext(), new LookupWordRequest(bubbleKey, languageCode1, languageCode2, word.toLowerCase()))
                .enqueue(new CallbackErrorHandler<CallResultWrapper<WordDef>, WordDef>(getContext()) {
                    @Override
                    public void onSuccess(WordDef wordInfo) {
                        Log.d(TAG, "onSuccess: ");
                        wordDef = wordInfo;
                        callback.handleMessage(new Message());
                    }

                    @Override
                    public void onApiError(int errorCode) {
                        lookupInProgress = false;
                    }

                    @Override
                    public void onServerError(int errorCode) {
                        Log.d(TAG, "onServerError: ");
                        lookupInProgress = false;
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.d(TAG, "onFailure: ");
                        lookupInProgress = false;
                    }
                });
    }

    /**
     * spanClickable is also checked in each span's onClick, so false stops lookups while the spans
     * stay in the text.
     */
    public void setSpanClickable(boolean value) {
        setClickable(value);
        setLongClickable(value);
        spanClickable = value;
    }


    public int getUpdatedLinesCount() {
        return linesCount;
    }
}
