// Stand-in for the platform SDK's plug-in exception: the platform is not served by any registry.
package com.bralelor.sdk;

public class PluginException extends Exception {
    public PluginException(String message) {
        super(message);
    }

    public PluginException(Throwable cause) {
        super(cause);
    }
}
