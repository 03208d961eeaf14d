package com.ixlelio.wsutils.tasks;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

import java.util.UUID;

public class WorkUtils {
    private static final String TAG = WorkUtils.class.getCanonicalName();

    /**
     * @param context Context
     * @param builder Data.Builder Data Object
     * @param needsNetwork boolean, true to wait for a network connection
     * @param workerClass Class<? extends Worker> the worker to run
     */
    public static void enqueueWorker(Context context, Data.Builder builder, boolean needsNetwork, Class<? extends Worker> workerClass) {
        // A null builder makes the call do nothing, so no request is built or enqueued.
        if (builder != null){
            //+++++++++++++++++++++
            // Input Data
            //+++++++++++++++++++++
            Data data = builder.build();

            //+++++++++++++++++++
            // Constraints
            //++++++++++++++++++++
            Constraints.Builder constraints = new Constraints.Builder();
            // With needsNetwork false, no network requirement is set and the work may run offline.
            if (needsNetwork){
                constraints.setRequiredNetworkType(NetworkType.CONNECTED);
            }

            //++++++++++++++++++++
            // Add data and constraint and build the request
            //+++++++++++++++++++
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(workerClass).setConstraints(constraints.build()).setInputData(data).build();

            //+++++++++++++++++++++
            // Start the worker
            //+++++++++++++++++++++
            if (context != null){
                // A null context still builds the request but never enqueues it, and no error is
                // reported.
                WorkManager.getInstance(context).enqueue(request);
            }
        }
    }

    /**
     * @param context Context
     * @param builder Data.Builder Data Object
     * @param needsNetwork boolean, true to wait for a network connection
     * @param workerClass Class<? extends Worker> the worker to run
     * @param listener receives the id of the enqueued request
     */
    public static void enqueueWorker(Context context, Data.Builder builder, boolean needsNetwork, Class<? extends Worker> workerClass, OnEnqueuedListener listener) {
        if (builder != null){
            //+++++++++++++++++++++
            // Input Data
            //+++++++++++++++++++++
            Data data = builder.build();

            //+++++++++++++++++++
            // Constraints
            //++++++++++++++++++++
            Constraints.Builder constraints = new Constraints.Builder();
            if (needsNetwork){
                constraints.setRequiredNetworkType(NetworkType.CONNECTED);
            }

            //++++++++++++++++++++
            // Add data and constraint and build the request
            //+++++++++++++++++++
            WorkRequest request = new OneTimeWorkRequest.Builder(workerClass).setConstraints(constraints.build()).setInputData(data).build();
            //+++++++++++++++++++++
            // Report the request id and start the worker
            //+++++++++++++++++++++
            if (listener != null){
                // The id is reported before enqueuing, and even when context is null. The listener
                // can therefore hold an id for work that never runs.
                listener.onChanged(request.getId());
            }
            if (context != null){
                // Enqueue comes after the callback, so the listener sees the id before the work
                // can start.
                WorkManager.getInstance(context).enqueue(request);
            }
        }
    }

    public interface OnEnqueuedListener {
        void onChanged(UUID id);
    }
}
