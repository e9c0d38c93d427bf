/*
 * Stand-in for a Play-services type (no served package holds this name): the nested client types
 * that nj names, with only the member it calls.
 */
package com.google.android.gms.common.api;

import android.os.IBinder;

public class a_2 {

    public interface c {
    }

    /** The key of a client. */
    public interface d<C> {
    }

    /** A client connection. */
    public interface f {
        IBinder j();
    }
}
