// Stand-in for the Google services task: the completion listener.
package com.google.android.gms.e;

public interface c<T> {
    void a(g<T> task);
}
