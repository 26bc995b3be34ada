package com.zendeno.integrations.protocol;

import java.io.Serializable;

/**
 * Asks ZendeNo to show an error message.
 */
public class ShowErrorRequest implements Serializable {
    private String message;

    public ShowErrorRequest(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
