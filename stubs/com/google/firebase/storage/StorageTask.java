// Stand-in for Firebase Storage's StorageTask: a gms Task (already complete, delegating to one made
// by play-services-tasks) that also takes progress listeners. A progress listener is called once,
// on the main thread, with the final progress.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.standin.MainThread;

import java.util.concurrent.Executor;

/**
 * Every listener, continuation and state query is forwarded to the wrapped task. Only progress
 * listeners are handled here.
 */
public abstract class StorageTask<T> extends Task<T> {

    private final Task<T> mTask;
    private final T mProgress;

    StorageTask(Task<T> task, T progress) {
        mTask = task;
        mProgress = progress;
    }

    public StorageTask<T> addOnProgressListener(final OnProgressListener<? super T> listener) {
        // Each progress listener gets exactly one call, with the snapshot given to the
        // constructor, even when it is added after completion. Firebase instead reports progress
        // repeatedly while bytes are sent, so a listener here never sees a partial count.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(mProgress);
            }
        });
        return this;
    }

    @Override
    public StorageTask<T> addOnCanceledListener(OnCanceledListener listener) {
        mTask.addOnCanceledListener(listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnCanceledListener(Activity activity, OnCanceledListener listener) {
        mTask.addOnCanceledListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnCanceledListener(Executor executor, OnCanceledListener listener) {
        mTask.addOnCanceledListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        mTask.addOnCompleteListener(listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        mTask.addOnCompleteListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnCompleteListener(Executor executor, OnCompleteListener<T> listener) {
        mTask.addOnCompleteListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(OnFailureListener listener) {
        mTask.addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        mTask.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
        mTask.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        mTask.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        mTask.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
        mTask.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public <R> Task<R> continueWith(Continuation<T, R> continuation) {
        return mTask.continueWith(continuation);
    }

    @Override
    public <R> Task<R> continueWith(Executor executor, Continuation<T, R> continuation) {
        return mTask.continueWith(executor, continuation);
    }

    @Override
    public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation) {
        return mTask.continueWithTask(continuation);
    }

    @Override
    public <R> Task<R> continueWithTask(Executor executor, Continuation<T, Task<R>> continuation) {
        return mTask.continueWithTask(executor, continuation);
    }

    @Override
    public <R> Task<R> onSuccessTask(SuccessContinuation<T, R> continuation) {
        return mTask.onSuccessTask(continuation);
    }

    @Override
    public <R> Task<R> onSuccessTask(Executor executor, SuccessContinuation<T, R> continuation) {
        return mTask.onSuccessTask(executor, continuation);
    }

    @Override
    public Exception getException() {
        return mTask.getException();
    }

    @Override
    public T getResult() {
        return mTask.getResult();
    }

    @Override
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        return mTask.getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        return mTask.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return mTask.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return mTask.isSuccessful();
    }
}
