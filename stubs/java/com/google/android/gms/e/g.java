// Stand-in for the Google services task: an already finished result or failure.
package com.google.android.gms.e;

import android.app.Activity;

public class g<T> {
    final T result;
    final Exception error;

    public g(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public <X extends Throwable> T a(Class<X> errorClass) throws X {
        if (error != null) {
            if (errorClass.isInstance(error)) {
                throw errorClass.cast(error);
            }
            throw new RuntimeException(error);
        }
        return result;
    }

    public boolean b() {
        return error == null;
    }

    public g<T> a(Activity activity, c<T> listener) {
        listener.a(this);
        return this;
    }
}
