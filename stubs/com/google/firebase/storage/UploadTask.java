// Stand-in for Firebase Storage's UploadTask: the (already finished) upload of one object.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

/**
 * Pairs a finished Task with the snapshot its progress listeners receive.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    public static class TaskSnapshot {
        private final long mBytesTransferred;
        private final long mTotalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            mBytesTransferred = bytesTransferred;
            mTotalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return mBytesTransferred;
        }

        public long getTotalByteCount() {
            return mTotalByteCount;
        }
    }

    UploadTask(Task<TaskSnapshot> task, TaskSnapshot progress) {
        super(task, progress);
    }
}
