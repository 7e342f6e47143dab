/*
 * Lazily creates one shared Logger and resets its tag to "BJMediaRender" on each call, overwriting
 * any tag set in between.
 */
package com.ixtavik.dlna.log;

public class LoggerFactory {
    private static Logger instance = null;

    public static Logger getLogger() {
        if (instance == null) {
            instance = new Logger();
        }
        instance.setTag("BJMediaRender");
        return instance;
    }
}
