/*
 * Stretches a passphrase into a key through FullBackupBase.KeyStretcher while listening on the
 * default EventBus for the BackupEvents the stretch posts. The test registers itself before each
 * run and unregisters after, so events from other tests never land in its list.
 */
package com.beltadex.ant.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.beltadex.ant.backup.FullBackupBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A backup passphrase is stretched into a 32-byte key (spaces don't count, the salt does),
 * and the work reports its progress on the event bus.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupPassphraseTest {

    /**
     * Filled by onBackupEvent; a copy-on-write list, so it can be read while posts add to it from
     * whichever thread they come from.
     */
    private final List<FullBackupBase.BackupEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onBackupEvent(FullBackupBase.BackupEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void passphraseIsStretchedWithProgress() {
        byte[] salt = {1, 2, 3, 4};
        byte[] key  = FullBackupBase.KeyStretcher.stretchPassphrase("1234 5678 9012", salt);

        assertEquals(32, key.length);
        assertEquals(251, events.size());
        assertEquals(FullBackupBase.BackupEvent.Type.PROGRESS, events.get(0).getType());
        // Same salt with the spaces removed gives an equal key, which shows spaces are dropped
        // before stretching.
        assertArrayEquals(key, FullBackupBase.KeyStretcher.stretchPassphrase("123456789012", salt));
        // A null salt gives a different key, so the salt takes part in the derivation.
        assertFalse(Arrays.equals(key, FullBackupBase.KeyStretcher.stretchPassphrase("123456789012", null)));
    }
}
