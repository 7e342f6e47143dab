/*
 * Two static switches gate every Logger instance: logLevel filters by severity, and enabled gates
 * only the IfEnabled variants. Each instance carries its own tag.
 */
package com.ixtavik.dlna.log;

import android.util.Log;

/**
 * Common Log 普通日志类，日志前附加调用者的线程号、文件名和行号
 */
public class Logger {
    //定义日志等级
    public static int logLevel = Log.VERBOSE;
    //是否进行日志打印
    public static boolean enabled = true;

    private String tag = "CommonLog";

    //获取调用者的线程号、文件名和行号
    private String getCallerInfo() {
        // Skips native frames, Thread frames such as getStackTrace itself, and this class's
        // frames. If no frame remains it returns null, and callers then log the bare message.
        String result = null;
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts != null) {
            for (StackTraceElement st : sts) {
                if (st.isNativeMethod()) {
                    continue;
                }
                if (st.getClassName().equals(Thread.class.getName())) {
                    continue;
                }
                if (st.getClassName().equals(this.getClass().getName())) {
                    continue;
                }

                result = "[" + Thread.currentThread().getId() + ": "
                        + st.getFileName() + ":" + st.getLineNumber() + "]";
                break;
            }
        }
        return result;
    }

    public void info(Object message) {
        // Log.INFO is 4, so raising logLevel to Log.WARN or higher silences info while error, at
        // Log.ERROR, still prints.
        if (logLevel <= Log.INFO) {
            String methodName = getCallerInfo();
            String text = (methodName == null) ? message.toString()
                    : methodName + " - " + message;
            Log.i(tag, text);
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * enabled is tested first and info then applies the logLevel test, so a message prints only
     * when both pass.
     */
    public void infoIfEnabled(Object message) {
        if (enabled) {
            info(message);
        }
    }

    public void error(Object message) {
        if (logLevel <= Log.ERROR) {
            String methodName = getCallerInfo();
            String text = (methodName == null) ? message.toString()
                    : methodName + " - " + message;
            Log.e(tag, text);
        }
    }

    public void errorIfEnabled(Object message) {
        if (enabled) {
            error(message);
        }
    }
}
