/*
 * Shows the safety number computed from the local identity key and the friend's key passed in the
 * intent, and lets the user toggle whether that friend's key is marked verified. onCreate reads
 * the address, the remote key and the starting flag, formats the digits and wires the button. Each
 * click flips the flag, writes it to the identity database for that address and key, and relabels
 * the button. The flag survives recreation through the saved instance state, which takes
 * precedence over the intent.
 */
package com.beltadex.ant;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.beltadex.ant.crypto.IdentityKeyParcelable;
import com.beltadex.ant.crypto.IdentityKeyUtil;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.IdentityDatabase.VerifiedStatus;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.fingerprint.NumericFingerprintGenerator;

/**
 * The safety number of the user's and a friend's identity keys (the same number on both sides),
 * which the user can mark verified once it matches the friend's; the mark is kept with the
 * friend's identity key.
 */
public class VerifyIdentityActivity extends PassphraseRequiredActionBarActivity {

    private static final int FINGERPRINT_ITERATIONS = 5200;

    private Address address;
    private IdentityKey remoteIdentity;
    private boolean verified;
    private Button verifyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.verify_identity_activity);
        setTitle(R.string.friend_detail_verify_identity);
        address = getIntent().getParcelableExtra("address");
        remoteIdentity = ((IdentityKeyParcelable) getIntent().getParcelableExtra("recipient_identity")).get();
        // A saved value wins because after a toggle the intent still carries the flag the screen
        // was opened with, so reading the intent would show a stale label.
        verified = savedInstanceState != null
                ? savedInstanceState.getBoolean("verified_state", false)
                : getIntent().getBooleanExtra("verified_state", false);

        String localNumber = PreferenceUtil.getLocalNumber(this);
        // Both devices must use the same iteration count, so that each side arrives at the same
        // digits.
        String digits = new NumericFingerprintGenerator(FINGERPRINT_ITERATIONS)
                .createFor(1, localNumber.getBytes(), IdentityKeyUtil.getIdentityKeyPair(this).getPublicKey(),
                        address.serialize().getBytes(), remoteIdentity)
                .getDisplayableFingerprint().getDisplayText();
        // Twelve groups of five digits, four to a line.
        StringBuilder number = new StringBuilder();
        for (int i = 0; i < digits.length(); i += 5) {
            // At i = 15, 35 and 55, i % 20 == 15 ends a line after every fourth group; the break
            // after the last group is removed by trim().
            number.append(digits, i, i + 5).append(i % 20 == 15 ? "\n" : " ");
        }
        ((TextView) findViewById(R.id.verify_identity_number)).setText(number.toString().trim());
        ((TextView) findViewById(R.id.verify_identity_description)).setText(
                getString(R.string.verify_identity_description, Recipient.from(this, address, true).getName()));

        verifyButton = findViewById(R.id.verify_identity_button);
        verifyButton.setOnClickListener(v -> {
            verified = !verified;
            // Each click is written at once; clearing stores DEFAULT rather than deleting the
            // key's record.
            DatabaseFactory.getIdentityDatabase(this).setVerified(address, remoteIdentity,
                    verified ? VerifiedStatus.VERIFIED : VerifiedStatus.DEFAULT);
            showVerified();
        });
        // Sets the first label from the restored or intent flag, before any click.
        showVerified();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("verified_state", verified);
    }

    private void showVerified() {
        verifyButton.setText(verified ? R.string.verify_identity_clear_verified : R.string.verify_identity_mark_verified);
    }
}
