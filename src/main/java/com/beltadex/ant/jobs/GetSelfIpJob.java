package com.beltadex.ant.jobs;

import android.content.Context;

import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Finds the address this device has on its network (its first IPv4 address that is not the
 * loopback) and writes it to the log. The server's stand-in has no call that reports the address
 * it sees, so the device's own interface address is what is known here.
 */
public class GetSelfIpJob extends ContextJob {

    private static final long serialVersionUID = 1L;

    private static final String TAG = GetSelfIpJob.class.getSimpleName();

    public GetSelfIpJob(Context context) {
        super(context, JobParameters.newBuilder().create());
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws SocketException {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        if (interfaces == null) {
            LogUtil.info(TAG, "No network address");
            return;
        }
        for (NetworkInterface networkInterface : Collections.list(interfaces)) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    LogUtil.info(TAG, "Own address: " + address.getHostAddress());
                    return;
                }
            }
        }
        LogUtil.info(TAG, "No network address");
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return false;
    }

    @Override
    public void onCanceled() {
    }
}
