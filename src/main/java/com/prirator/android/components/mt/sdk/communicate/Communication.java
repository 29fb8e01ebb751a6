package com.prirator.android.components.mt.sdk.communicate;

import java.io.Serializable;

/**
 * A business message that the server pushes to the app over the long connection: its type names the app's
 * processor, its content is the processor's JSON.
 */
public class Communication implements Serializable {

    private String type;
    private String content;

    public Communication(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "Communication[" + type + "] " + content;
    }
}
