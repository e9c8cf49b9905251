/*
 * Fetches the settings from the server and removes the given numbers from the list chosen by type.
 * It sends that list back only if something was removed. It then fetches the settings again and
 * saves them in preferences. The job has no requirement, group or persistence, and only network
 * failures are retried.
 */
package com.beltadex.ant.jobs;

import android.content.Context;

import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;
import org.whispersystems.signalservice.internal.push.ResNumber;
import org.whispersystems.signalservice.internal.push.SetingList;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes numbers off the last-online allow-list (White) or deny-list (Black) on the server: a
 * number put on one list comes off the other. The lists as they then are are kept on the device.
 */
public class DelBlackOrWhiteJob extends ContextJob {

    private static final long serialVersionUID = 1L;

    public enum Type { White, Black }

    private final ArrayList<String> numbers;
    private final Type              type;

    public DelBlackOrWhiteJob(Context context, List<String> numbers, Type type) {
        super(context, JobParameters.newBuilder().create());
        // Held in the job's own ArrayList, taken from the caller's list at construction.
        this.numbers = new ArrayList<>(numbers);
        this.type    = type;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Exception {
        SignalServiceAccountManager manager = AccountManagerFactory.createManager(context);
        SetingList   settings = manager.getSetingList();
        // A changeable copy of the chosen list; the other list is neither read further nor sent.
        List<String> list     = new ArrayList<>(type == Type.White ? settings.getWhiteList() : settings.getBlackList());
        // removeAll drops every occurrence; example: list [a, b, c] with numbers [b, x] sends [a,
        // c], while numbers [x] sends nothing.
        if (list.removeAll(numbers)) {
            if (type == Type.White) {
                manager.setWhiteList(new ResNumber(list));
            } else {
                manager.setBlackList(new ResNumber(list));
            }
        }
        // Saved even when nothing was removed, from a fresh fetch, so the stored copy matches the
        // server after any change.
        PreferenceUtil.saveSettingList(context, manager.getSetingList());
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
    }
}
