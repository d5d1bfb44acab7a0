// Stand-in for the Google services task: an already finished result or failure.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    final T result;
    final Exception error;

    public Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public <X extends Throwable> T getResult(Class<X> errorClass) throws X {
        if (error != null) {
            if (errorClass.isInstance(error)) {
                throw errorClass.cast(error);
            }
            throw new RuntimeException(error);
        }
        return result;
    }

    public boolean isSuccessful() {
        return error == null;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // Runs the listener at once; the library posts it to the main thread.
        listener.onComplete(this);
        return this;
    }
}
