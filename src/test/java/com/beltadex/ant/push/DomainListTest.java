/*
 * Checks that starting GetDomainService looks up the domain list and posts the result as a
 * GetDomainEvent. When the list differs from the stored domain, the service also replaces the
 * app's API domain and rebuilds its communication module. The test waits for the event and then
 * for a new module instance.
 */
package com.beltadex.ant.push;

import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.events.GetDomainEvent;
import com.beltadex.ant.sealing.sealing.GetDomainService;
import com.beltadex.ant.util.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The domain list (a DomainBean) is looked up again while the app runs; a list naming other
 * domains than the stored ones makes them the app's and rebuilds its server clients.
 */
@RunWith(RobolectricTestRunner.class)
public class DomainListTest {

    /**
     * Filled by onDomains on whatever thread posts the event; copy-on-write, so the await on the
     * test thread can read it while entries are added.
     */
    private final List<GetDomainEvent> lookups = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onDomains(GetDomainEvent event) {
        lookups.add(event);
    }

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        closeScreens();
    }

    @Test
    public void aChangedDomainListBecomesTheApps() {
        ApplicationContext application = ApplicationContext.getInstance();
        // Both the stored preference and the live value are set to the old domain, so the fetched
        // list counts as changed.
        PreferenceUtil.setApiDomain(app(), "https://old-api.example");
        application.setApiDomainUrl("https://old-api.example");
        // Kept by reference: the rebuild is detected by identity, not by content.
        Object module = application.getCommunicationModule();

        app().startService(new Intent(app(), GetDomainService.class));
        await("the domain list looked up", () -> !lookups.isEmpty());

        assertTrue(lookups.get(0).success);
        assertEquals("https://api.ant.example", application.getApiDomainUrl());
        await("the server clients rebuilt", () -> application.getCommunicationModule() != module);
    }
}
