/*
 * Shows a looked-up word's translations and definition. showAtTouch inflates a layout of two
 * buttons and places it near the touch. Each button whose text is non-empty inserts a scrollable
 * panel of that text at the top of the layout. It replaces the other panel if that one is shown,
 * and the window grows upward. The two visibility flags keep at most one panel in the layout.
 */
package com.mivenix.android.ui.controls.popup_text_view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivenix.android.DeviceController;
import com.mivenix.android.R;

class WordInfoPopupWindow extends PopupWindow {

    private boolean isDefinitionVisible = false;
    private boolean isTranslationsVisible = false;
    private LinearLayout root;
    private LayoutInflater inflater;
    private String translations;
    private String definition;
    private static final int TEXT_PADDING_LEFT = 12;
    private static final int TEXT_PADDING_TOP = 8;
    private static final int TEXT_PADDING_DOWN = 0;
    private static final int WHITE_SPACE_DEFAULT = 76;
    private static final float TEXT_SIZE = 13;

    WordInfoPopupWindow(LayoutInflater inflater, String translations, String definition) {
        this.inflater = inflater;
        this.translations = translations;
        this.definition = definition;
    }

    /**
     * Width is 400 dp on tablets and the parent's full width otherwise. The top-left corner sits
     * WHITE_SPACE_DEFAULT dp up and left of the raw touch; a touch at (500, 900) with a 228 px
     * padding gives (272, 672).
     */
    void showAtTouch(View anchor, float touchX, float touchY) {
        root = (LinearLayout) inflater.inflate(R.layout.word_look_up_popup_layout, (ViewGroup) anchor.getRootView(), false);

        setContentView(root);

        if (DeviceController.isTablet(root.getContext())) {
            setWidth(DeviceController.convertDpToPx(400));
        } else {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        // With a background set and outside touches on, a tap outside dismisses the popup; the
        // setFocusable(false) below is the last call, so the window takes no focus.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setFocusable(false);
        int padding = DeviceController.convertDpToPx(WHITE_SPACE_DEFAULT);
        int x = (int) touchX - padding;
        int y = (int) touchY - padding;
        showAtLocation(root, Gravity.NO_GRAVITY, x, y);
        Button definitionBtn = (Button) root.findViewById(R.id.definition_button);
        Button translationsBtn = (Button) root.findViewById(R.id.translations_button);
        root.setClipChildren(false);
        // An empty text disables and dims its button and gives it no listener; x and y are passed
        // on so panels open relative to the first position.
        if (definition.isEmpty()) {
            disableButton(definitionBtn);
        } else {
            definitionBtn.setEnabled(true);
            setupDefinitionButtonOnClickListener(definitionBtn, x, y);
        }
        if (translations.isEmpty()) {
            disableButton(translationsBtn);
        } else {
            translationsBtn.setEnabled(true);
            setupTranslationsButtonOnClickListener(translationsBtn, x, y);
        }
        setContentView(root);
    }

    private void disableButton(Button button) {
        button.setEnabled(false);
        button.setAlpha(0.5F);
    }

    private void setupTranslationsButtonOnClickListener(Button translationsBtn, int x, int y) {
        translationsBtn.setOnClickListener(v -> {
            if (isTranslationsVisible || translations == null) return;

            TextView t = generateInfoTextView(root, translations);
            ScrollView scrollView = new ScrollView(root.getContext());
            scrollView.setBackgroundColor(ContextCompat.getColor(root.getContext(), android.R.color.transparent));
            int panelHeightPx = DeviceController.convertDpToPx(250);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeightPx);

            scrollView.setLayoutParams(params);
            scrollView.addView(t);
            scrollView.measure(0, 0);

            // Records the other panel's height and removes it, so the panels swap instead of
            // stacking.
            int previousHeight = 0;

            if (isDefinitionVisible) {
                previousHeight = root.getChildAt(0).getHeight();
                root.removeViewAt(0);
                isDefinitionVisible = false;
            }

            root.addView(scrollView, 0);

            // root's measured height still reflects the layout before this change: with 150 px of
            // buttons and a 750 px panel, the height is 900, and a switch gives 900 + 750 - 750 =
            // 900.
            int height = root.getMeasuredHeight() + panelHeightPx - previousHeight;

            // The top moves up by the panel height, so the new panel opens above the first
            // position.
            int top = y - panelHeightPx;

            update(x, top, root.getWidth(), height);
            isTranslationsVisible = true;
        });
    }

    /**
     * Works like the translations listener, with the two panels' roles swapped.
     */
    private void setupDefinitionButtonOnClickListener(Button definitionBtn, int x, int y) {
        definitionBtn.setOnClickListener(v -> {
            if (isDefinitionVisible || definition == null) return;

            TextView t = generateInfoTextView(root, definition);
            ScrollView scrollView = new ScrollView(root.getContext());
            scrollView.setBackgroundColor(ContextCompat.getColor(root.getContext(), android.R.color.transparent));
            int panelHeightPx = DeviceController.convertDpToPx(250);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeightPx);

            scrollView.setLayoutParams(params);
            scrollView.addView(t);
            scrollView.measure(0, 0);

            int previousHeight = 0;

            if (isTranslationsVisible) {
                previousHeight = root.getChildAt(0).getHeight();
                root.removeViewAt(0);
                isTranslationsVisible = false;
            }

            root.addView(scrollView, 0);

            int height = root.getMeasuredHeight() + panelHeightPx - previousHeight;

            int top = y - panelHeightPx;

            update(x, top, root.getWidth(), height);
            isDefinitionVisible = true;
        });
    }

    private TextView generateInfoTextView(View root, String info) {
        Context context = root.getContext();

        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later FROM_HTML_MODE_LEGACY is used; the older branch turns
            // <ul><li>a</li><li>b</li></ul> into <br>&#8226; a<br>&#8226; b<br>.
            textView.setText(Html.fromHtml(info, Html.FROM_HTML_MODE_LEGACY));
        } else {
            // older Html.fromHtml has no list support, so list items are rendered as bullet lines
            textView.setText(Html.fromHtml(info.replace("<li>", "<br>&#8226; ").replace("</li>", "").replace("</ul>", "<br>").replace("<ul>", "")));
        }
        // Pads the text 12 dp left and right, 8 dp top and none at the bottom; setTextSize takes
        // the value in sp.
        textView.setPadding(DeviceController.convertDpToPx(TEXT_PADDING_LEFT), DeviceController.convertDpToPx(TEXT_PADDING_TOP), DeviceController.convertDpToPx(TEXT_PADDING_LEFT), DeviceController.convertDpToPx(TEXT_PADDING_DOWN));
        textView.setTextSize(TEXT_SIZE);
        return textView;
    }
}
