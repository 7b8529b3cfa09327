// Stand-in for Play Core's own com.google.android.play.core.tasks.Task (not the gms one): an
// already finished task holding a result or an error; listeners are posted to the main thread.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {
    private final ResultT result;
    private final Exception error;

    public Task(ResultT result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return error == null;
    }

    public ResultT getResult() {
        if (error != null) {
            throw new IllegalStateException("task failed", error);
        }
        return result;
    }
}
