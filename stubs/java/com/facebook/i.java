// Stand-in for the Facebook SDK: the login callback.
package com.facebook;

public interface i<T> {
    void a(T result);

    void a();

    void a(k error);
}
