package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;

import com.beltadex.ant.beans.LocationInfo;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.MapItemView;

import app.shared.core.components.location.LocationItem;

/**
 * A shared location.
 */
public class MapMessageViewHolder extends BaseTransmissionViewHolder {

    public MapMessageViewHolder(Context context, boolean outgoing) {
        super(context, outgoing, new MapItemView(context));
    }

    /**
     * A tap on the map opens the place. The body is the marker, the address, the latitude and the
     * longitude, split by "#!#"; a body of another form opens the picture as any other.
     */
    @Override
    public void onClick() {
        String body = messageRecord == null || messageRecord.getBody() == null ? "" : messageRecord.getBody().toString();
        String[] parts = body.split("#!#");
        if (mediaListener != null && body.startsWith(LocationItem.MARKER) && parts.length == 4) {
            try {
                LocationInfo place = new LocationInfo();
                place.address = parts[1];
                place.latitude = Double.parseDouble(parts[2]);
                place.longitude = Double.parseDouble(parts[3]);
                mediaListener.onLocationClick(place);
                return;
            } catch (NumberFormatException e) {
                // Not coordinates: the picture opens instead.
            }
        }
        super.onClick();
    }
}
