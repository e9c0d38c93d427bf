/*
 * Stand-in for a Play-services type (no served package holds this name): the result type of a
 * call; nj only names it.
 */
package com.google.android.gms.common.api;

public interface g {
}
