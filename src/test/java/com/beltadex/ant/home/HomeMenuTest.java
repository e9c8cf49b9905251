package com.beltadex.ant.home;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.setting.ScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen's top-right menu: scan a QR code (create group: group tests; add friend: friends tests). */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void scanReadsTheCodeFromAPicture() throws Exception {
        AntHomeActivity home = logInToHome(newUser("Alice"));
        ScanActivity scan = scan(home, "hello from a QR code");
        await("the code shown", () -> ShadowToast.showedToast("hello from a QR code"));
        assertEquals("hello from a QR code", shadowOf(scan).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void scanReadsACodeThatTheFinderMisses() throws Exception {
        // A chat-history code in which the plain read finds no code; the picture holds the code alone.
        String code = "ant://migrateMessages?migrateType=cloud&key=/gZhoj0JCiZ7xouarb3TloM8j61VOUhzYd4GcwAcplXF6Wi4207V+4E33we7KShnWA7dcFh/BBFx0Bp1WMwP0A=="
                + "&digest=KXXCPGYr4edYynuPqSCjVz/D67dR2d7yw3jNdhuwMH4=&location=3da274bbb5fa&self_id=+15550000001";
        ScanActivity scan = scan(logInToHome(newUser("Alice")), code);
        assertEquals(code, shadowOf(scan).getResultIntent().getStringExtra("result"));
    }
}
