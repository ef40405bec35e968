package com.mivenix.android.ui.login;

import com.mivenix.android.host.AppHost;
import com.mivenix.android.storage.UserSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void signInStoresTheSessionOfTheAccount() throws Exception {
        AppHost.signIn("reader", "reader123");

        assertEquals("reader", UserSharedPreferences.readUserName(RuntimeEnvironment.getApplication()));
        assertFalse(UserSharedPreferences.readAuthToken(RuntimeEnvironment.getApplication()).isEmpty());
    }
}
