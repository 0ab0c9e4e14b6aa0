// Replacement for the device SDK com.castsdk (not served by any registry): a request the TV refused or did not answer.
package com.castsdk.service.command;

public class ServiceCommandError extends Exception {
    public ServiceCommandError(String message) {
        super(message);
    }
}
