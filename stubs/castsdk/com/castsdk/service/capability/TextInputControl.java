// Replacement for the device SDK com.castsdk (not served by any registry): follows the TV's text field, reported whenever it changes while connected.
package com.castsdk.service.capability;

import com.castsdk.core.TextInputStatusInfo;
import com.castsdk.service.DeviceService;
import com.castsdk.service.capability.listeners.ResponseListener;

public class TextInputControl {
    private final DeviceService service;

    public TextInputControl(DeviceService service) {
        this.service = service;
    }

    public void subscribeTextInputStatus(TextInputStatusListener listener) {
        service.watch("/api/v2/text", "text", TextInputStatusInfo::new, listener, () -> true);
    }

    public interface TextInputStatusListener extends ResponseListener<TextInputStatusInfo> {
    }
}
