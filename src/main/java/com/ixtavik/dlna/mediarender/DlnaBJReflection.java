package com.ixtavik.dlna.mediarender;

/**
 * The entry that the native library calls with each control action a controller sends; it hands
 * the action to the listener that the module set.
 */
public class DlnaBJReflection {
    private static ActionInvokeListener listener = null;

    public interface ActionInvokeListener {
        void onActionInvoke(int actionId, String value, String data);
    }

    public static void setActionInvokeListener(ActionInvokeListener actionInvokeListener) {
        listener = actionInvokeListener;
    }

    /** Called by the native library. */
    public static void onActionInvoke(int actionId, String value, String data) {
        ActionInvokeListener l = listener;
        if (l != null) {
            l.onActionInvoke(actionId, value, data);
        }
    }
}
