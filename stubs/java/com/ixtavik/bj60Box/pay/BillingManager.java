/*
 * Stand-in for the app-store billing service, which is not rebuilt here. MainActivity only
 * declares a field of this type; nothing is bought through it.
 */
package com.ixtavik.bj60Box.pay;

public class BillingManager {
}
