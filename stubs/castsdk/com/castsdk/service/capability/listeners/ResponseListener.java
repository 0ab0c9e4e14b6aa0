// Replacement for the device SDK com.castsdk (not served by any registry): the answer to one request to the TV, delivered on the main looper.
package com.castsdk.service.capability.listeners;

import com.castsdk.service.command.ServiceCommandError;

public interface ResponseListener<T> {
    void onSuccess(T object);

    void onError(ServiceCommandError error);
}
