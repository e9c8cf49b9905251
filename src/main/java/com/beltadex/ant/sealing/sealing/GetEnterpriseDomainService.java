package com.beltadex.ant.sealing.sealing;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.events.GetEnterpriseDomainEvent;
import com.beltadex.ant.util.event.EventBusUtils;

/**
 * Finds the image domain of an enterprise server, where its licence data is checked: the server's
 * file domain, looked up first when the app has none yet. Posts a {@link GetEnterpriseDomainEvent}
 * telling whether it found it.
 */
public class GetEnterpriseDomainService extends IntentService {

    private static final String TAG = GetEnterpriseDomainService.class.getSimpleName();

    public GetEnterpriseDomainService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ApplicationContext application = ApplicationContext.from(this);
        if (TextUtils.isEmpty(application.getFileDomainUrl()) && !GetDomainService.loadDomains(this)) {
            EventBusUtils.post(new GetEnterpriseDomainEvent(false));
            return;
        }
        application.setImageDomainUrl(application.getFileDomainUrl());
        EventBusUtils.post(new GetEnterpriseDomainEvent(true));
    }
}
