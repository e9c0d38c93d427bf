/*
 * Stand-in for a Play-services type (no served package holds this name): only the nested call
 * type and the members that nj calls, for the host or a test to implement.
 */
package com.google.android.gms.b;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.a_2.d;

public class me {

    /** A pending API call that nj tracks. */
    public interface a_2<R, A> {
        /** The call's id, handed to the client when the call ends; null when it has none. */
        Integer a();

        void a(nj.b_2 callback);

        d<?> b();

        void d();

        void d(Status status);

        boolean f();

        void g();

        boolean h();
    }
}
