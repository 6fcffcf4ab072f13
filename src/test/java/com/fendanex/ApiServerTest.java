package com.fendanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendanex.model.response.UserResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.ApiProvider;
import api.CookieStore;
import app.core.AppUtils;

/** The app's own presenter logs in against the local API replacement and keeps the session. */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.resetApp();
    }

    @Test
    public void loginGetsASessionWhoseCookieGoesWithTheNextCall() throws Exception {
        TestEnv.signIn("cookie@example.com", true);
        AppUtils.capabilities.logout();
        assertTrue(CookieStore.getCookies().isEmpty());

        TestEnv.signIn("cookie@example.com", false);
        assertTrue(CookieStore.getCookies().containsKey("stub_session"));

        UserResponse user = ApiProvider.getService().getUser().blockingFirst();
        assertEquals("ok", user.getStatus());
        assertEquals("cookie@example.com", user.getUser().username);
    }
}
