/*
 * Runs the title screen's buy button against a RecordingBilling client, which keeps each request
 * that reaches the store as one string in billing.buyRequests. PurchaseRun signs in with that
 * client, opens the screen for a title key, steps through the dialogs in the order they appear and
 * waits on conditions. nextDialog is given the dialog just handled, or null for the first one.
 * Each test ends by checking both the screen and the account side, through PurchaseRun.owns, the
 * files on disk or the recorded requests.
 */
package com.mivenix.android.activity.title;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.in_app_purchase.PurchaseRun;
import com.mivenix.android.in_app_purchase.RecordingBilling;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.OrderPreviewRequest;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.storage.download.DownloadComicTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Getting a title from its details screen, signed in: paid titles go through the parental
 * password, the library check (get_entitlement) and the store, which never sells; free titles are
 * ordered with the "FREE" receipt and downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyTitleTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void buyingAPaidTitleAsksThePasswordChecksTheLibraryAndEndsUnpaidAtTheStore() throws Exception {
        RecordingBilling billing = new RecordingBilling();
        PurchaseRun.startSignedIn(billing);
        // With parental controls on, the password dialog comes before anything else. The last test
        // leaves them off and gets the confirm dialog first.
        UserSharedPreferences.saveParentalControlsEnabled(RuntimeEnvironment.getApplication(), true);
        Activity title = PurchaseRun.open(TitleActivity.class, "key", "t_cat1");
        TextView buy = title.findViewById(R.id.buy_button);
        // For a paid title, the button shows the formatted price.
        assertEquals("$1.99", buy.getText().toString());

        buy.performClick();
        Dialog password = PurchaseRun.nextDialog(null);
        ((EditText) password.findViewById(R.id.dialog_password_edit_text)).setText("reader123");
        ((AlertDialog) password).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Not in the library (309): the purchase is confirmed, then the store's buy screen asked for.
        Dialog confirm = PurchaseRun.nextDialog(password);
        assertEquals("Do you want to buy Captain Cat: The Market?", PurchaseRun.text(confirm));
        PurchaseRun.pressPositive(confirm);
        PurchaseRun.settleUntil(() -> !PurchaseRun.anyDialogShowing(), 5000);

        // Exactly one store request is recorded, its fields joined by |: the 1.99 amount, USD and
        // the shown price string. A second request would break the singleton-list equality.
        assertEquals(Collections.singletonList("tier_2 title|t_cat1|1.99|USD|$1.99"), billing.buyRequests);
        assertFalse(PurchaseRun.anyDialogShowing());
        // Once the store step ends without a sale, the screen returns to a usable buy button and
        // the title stays unowned.
        assertTrue(buy.isShown());
        assertTrue(buy.isEnabled());
        assertFalse(PurchaseRun.owns("t_cat1"));
    }

    @Test
    public void gettingAFreeTitleOrdersItAndDownloadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordingBilling billing = new RecordingBilling();
        PurchaseRun.startSignedIn(billing);
        Activity title = PurchaseRun.open(TitleActivity.class, "key", "t_lighthouse");
        TextView buy = title.findViewById(R.id.buy_button);
        TextView read = title.findViewById(R.id.read_download_button);
        // A free title's buy button reads download instead of a price, and the preview button is
        // hidden.
        assertEquals(app.getString(R.string.download), buy.getText().toString());
        assertTrue(buy.isShown());
        assertFalse(title.findViewById(R.id.preview_button).isShown());

        buy.performClick();
        // The first dialog warns about downloading without Wi-Fi; confirming it lets the order and
        // download go ahead.
        Dialog wifi = PurchaseRun.nextDialog(null);
        assertEquals(app.getString(R.string.still_download_on_no_wi_fi), PurchaseRun.text(wifi));
        ((AlertDialog) wifi).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Once downloaded, the title opens in the reader.
        assertTrue(PurchaseRun.settleUntilStarted(FullComicReaderActivity.class, 15000));
        // The reader start is allowed up to 15000. After it, ownership, the file in the FULL comic
        // directory and the swapped buttons are all checked.
        assertTrue(PurchaseRun.owns("t_lighthouse"));
        assertTrue(IOUtils.isFileDownloaded(IOUtils.getComicDirPath(DownloadComicTask.FileType.FULL, app),
                "t_lighthouse"));
        assertEquals(app.getString(R.string.read), read.getText().toString());
        assertTrue(read.isShown());
        assertFalse(buy.isShown());
        // The free order never reaches the store client.
        assertTrue(billing.buyRequests.isEmpty());
    }

    @Test
    public void aWrongParentalPasswordStopsTheBuyBeforeTheLibraryCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordingBilling billing = new RecordingBilling();
        PurchaseRun.startSignedIn(billing);
        UserSharedPreferences.saveParentalControlsEnabled(app, true);
        Activity title = PurchaseRun.open(TitleActivity.class, "key", "t_cat1");

        title.findViewById(R.id.buy_button).performClick();
        Dialog password = PurchaseRun.nextDialog(null);
        ((EditText) password.findViewById(R.id.dialog_password_edit_text)).setText("reader124");
        ((AlertDialog) password).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // reader124 differs by one digit from the password accepted in the first test. The settle
        // leaves time for any server call the answer might trigger before the toasts are read.
        AppHost.settle(1500);

        assertEquals(app.getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast());
        // get_entitlement would have answered 309 with an error toast and a confirmation dialog.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.api_message_error)));
        // No dialog follows the password dialog, and the store gets no request.
        assertNull(PurchaseRun.showingDialog(password));
        assertTrue(billing.buyRequests.isEmpty());
    }

    @Test
    public void theLibraryCheckSendsATitleToTheStoreOnlyWhenItIsNotFullyOwned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordingBilling billing = new RecordingBilling();
        PurchaseRun.startSignedIn(billing);

        // Only the preview is in the library: the full title is bought.
        RetrofitManager.getInstance(app).buildOrderPreviewCall(app, new OrderPreviewRequest("t_cat2")).execute();
        // The preview order is placed through the API before this screen opens, so the screen
        // starts from that library state.
        Activity preview = PurchaseRun.open(TitleActivity.class, "key", "t_cat2");
        preview.findViewById(R.id.buy_button).performClick();
        // This test does not turn on parental controls, so the first dialog is the purchase
        // confirmation.
        Dialog confirm = PurchaseRun.nextDialog(null);
        PurchaseRun.pressPositive(confirm);
        PurchaseRun.settleUntil(() -> !PurchaseRun.anyDialogShowing(), 5000);
        assertEquals(Collections.singletonList("tier_2 title|t_cat2|1.99|USD|$1.99"), billing.buyRequests);
        preview.finish();

        // Bought elsewhere since the screen opened: it downloads, and the store is not asked.
        Activity owned = PurchaseRun.open(TitleActivity.class, "key", "t_cat1");
        // The claim comes after the screen has loaded, so it still offers buy. Only the check made
        // when the button is tapped can find the title owned.
        PurchaseRun.claim("CATFAN");
        owned.findViewById(R.id.buy_button).performClick();

        assertTrue(PurchaseRun.settleUntilStarted(FullComicReaderActivity.class, 15000));
        TextView read = owned.findViewById(R.id.read_download_button);
        assertEquals(app.getString(R.string.read), read.getText().toString());
        assertTrue(read.isShown());
        assertFalse(owned.findViewById(R.id.buy_button).isShown());
        // The count stays at the single t_cat2 request from the first part.
        assertEquals(1, billing.buyRequests.size());
    }
}
