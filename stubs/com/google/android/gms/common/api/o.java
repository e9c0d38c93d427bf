/*
 * Stand-in for a Play-services type (no served package holds this name): told the id of each call
 * that ended.
 */
package com.google.android.gms.common.api;

public interface o {
    void a(Integer callId);
}
