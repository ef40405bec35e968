package com.mivenix.android.activity.title;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.host.PlayBillingHost;
import com.mivenix.android.ui.fragments.Sections;
import com.mivenix.android.ui.fragments.main.MainScreen;

import org.robolectric.RuntimeEnvironment;

/**
 * Reaches a title's screen for the title tests: from the app's start through a home card, or
 * straight by its key with the first run passed and the billing stand-in connected.
 */
public final class TitleScreen {

    private TitleScreen() {
    }

    /** Starts the app and taps the card at the given position of the home's "New releases". */
    public static TitleActivity fromHome(int newReleasePosition) throws ClassNotFoundException {
        MainActivity main = MainScreen.open();
        RecyclerView sections = main.mainFragment.homeFragment.getView().findViewById(R.id.recycler_view_home);
        Sections.openCard(Sections.cards(sections, "New releases"), newReleasePosition);
        AppHost.settle(100);
        return (TitleActivity) AppHost.follow(1500);
    }

    /** Opens the title of the given key, as a title card would. */
    public static TitleActivity open(String key) throws ClassNotFoundException {
        return open(new Intent(RuntimeEnvironment.getApplication(), TitleActivity.class).putExtra("key", key));
    }

    /** Opens the title screen with the given intent. */
    public static TitleActivity open(Intent intent) throws ClassNotFoundException {
        MainScreen.passFirstRun();
        PlayBillingHost.install(RuntimeEnvironment.getApplication());
        Activity title = AppHost.start(intent);
        AppHost.settle(1500);
        return (TitleActivity) title;
    }

    /** Taps the link of the given name in a text of links. */
    public static void tapLink(TextView links, String name) {
        Spanned text = (Spanned) links.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(name)) {
                span.onClick(links);
                return;
            }
        }
        throw new AssertionError("no link " + name + " in " + text);
    }
}
