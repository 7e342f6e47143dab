package com.ixtavik.bj60Box.util;

/** The SDK's view helper, handed to the main screen by BJCastSdk.getViewHelper(). */
public class ViewHelper {
}
