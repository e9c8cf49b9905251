/*
 * Feeds a ListView from a list of bound-user responses, set through setDeviceList(). getView()
 * fills one inflated item_device_check row per entry with the formatted account number, the mobile
 * number when there is one, and the bound device. Rows are recycled through convertView and filled
 * again on every call.
 */
package core.ant.app.ui.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltadex.ant.R;
import com.beltadex.ant.util.Constant;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.internal.push.SystemBindDeivceUserResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the operator's list of device-bound users: each account's number (and phone
 * number) and the device it is bound to.
 */
public class DeviceCheckAdapter extends BaseAdapter {

    private final Context context;
    private List<SystemBindDeivceUserResponse> devices = new ArrayList<>();

    public DeviceCheckAdapter(Context context, SignalServiceAccountManager accountManager) {
        this.context = context;
    }

    public void setDeviceList(List<SystemBindDeivceUserResponse> devices) {
        // A null list becomes an empty one, so getCount() returns 0 instead of throwing. A
        // non-null list is kept as given, not copied.
        this.devices = devices == null ? new ArrayList<>() : devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public SystemBindDeivceUserResponse getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list provides one. Inflating with the parent but
        // attachToRoot false gives the row the list's layout params without adding it twice.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_device_check, parent, false);
        SystemBindDeivceUserResponse user = getItem(position);
        // Both numbers go through Constant.formatNumber; when a mobile exists it follows the
        // account number after two spaces, for example "<number>  <mobile>".
        String number = Constant.formatNumber(user.getNumber());
        ((TextView) view.findViewById(R.id.device_check_number))
                .setText(user.getMobile() == null ? number : number + "  " + Constant.formatNumber(user.getMobile()));
        ((TextView) view.findViewById(R.id.device_check_device)).setText(user.getDeviceBind());
        return view;
    }
}
