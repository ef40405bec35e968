/*
 * Tests the support message screen, reached from the main drawer while signed in. One test sends a
 * message and then checks the server through the Retrofit service; the other checks the two
 * validation errors that keep the screen open. openFromDrawer, chooseType and message hold the UI
 * steps both tests share, and setUp and tearDown start and stop the API host around each test.
 */
package com.mivenix.android.activity.support;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mivenix.android.R;
import com.mivenix.android.activity.AccountStart;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.SupportPage;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetThreadsRequest;
import com.mivenix.android.ui.controls.text.HintEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewMessageTest {
    /**
     * Application context, used for the Retrofit call that reads back the sent thread.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void messageIsSentFromTheDrawer() throws Exception {
        Activity screen = openFromDrawer();
        chooseType(screen, 1);
        message(screen).getEditText().setText("The pages do not turn.");
        screen.findViewById(R.id.send_button).performClick();
        AppHost.settle(1200);

        assertEquals(screen.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The threads are fetched straight from the service, so the message is confirmed on the
        // server and not only through the toast. One thread means this message is the only one
        // there.
        SupportPage threads = RetrofitManager.getInstance(context).getService()
                .getSupportThreads(new GetThreadsRequest(0)).execute().body().getCallResult().getData();
        assertEquals(1, threads.getData().size());
    }

    @Test
    public void sendIsRefusedWithoutTypeOrText() throws Exception {
        Activity screen = openFromDrawer();
        HintEditText type = screen.findViewById(R.id.type_chooser);
        message(screen).getEditText().setText("Hello");
        screen.findViewById(R.id.send_button).performClick();
        // With no type chosen, the send is refused at once, with no settle needed, and the error
        // lands on the type chooser.
        assertEquals(screen.getString(R.string.type_required), String.valueOf(type.getError()));

        chooseType(screen, 0);
        // A message made only of spaces must count as empty.
        message(screen).getEditText().setText("   ");
        screen.findViewById(R.id.send_button).performClick();
        AppHost.settle(500);

        assertEquals(screen.getString(R.string.message_required), String.valueOf(message(screen).getError()));
        // After a refused send, the button stays enabled so the user can try again.
        assertTrue(screen.findViewById(R.id.send_button).isEnabled());
        assertFalse(screen.isFinishing());
    }

    /** Signs in, starts the app and picks the drawer's support item. */
    private static Activity openFromDrawer() throws ClassNotFoundException {
        MainActivity main = AccountStart.mainSignedIn();
        AccountStart.drawerItem(main, R.id.nav_contact_support);
        Activity screen = AppHost.follow(500);
        assertTrue(screen instanceof NewMessageActivity);
        return screen;
    }

    /** Opens the type chooser and taps the type at the position. */
    private static void chooseType(Activity screen, int position) {
        HintEditText type = screen.findViewById(R.id.type_chooser);
        // An ACTION_UP event with zero times and coordinates, sent to the inner text field, is
        // what opens the list of types.
        type.getEditText().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppHost.settle(100);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = dialog.getRecyclerView();
        // Tapping the row's item view selects that position. The assert then checks that the
        // chooser shows that item's text.
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.settle(100);
        assertEquals(dialog.getItems().get(position).toString(), type.getText());
    }

    private static HintEditText message(Activity screen) {
        return screen.findViewById(R.id.message_area);
    }
}
