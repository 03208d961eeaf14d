package com.ixlelio.wsutils.tasks;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.c_2;
import androidx.work.e_2;
import androidx.work.impl.h;
import androidx.work.j;
import androidx.work.k;
import androidx.work.r;

import java.util.UUID;

public class WorkUtils {
    private static final String TAG = WorkUtils.class.getCanonicalName();

    /**
     * @param context Context
     * @param builder e_2.Builder Data Object
     * @param constraint boolean
     * @param className Class<? extends Worker> Call name
     */
    public static void enqueueWorker(Context context, e_2.a_2 builder, boolean constraint, Class<? extends Worker> className) {
        // A null builder makes the call do nothing, so no request is built or enqueued.
        if (builder != null){
            //+++++++++++++++++++++
            // Input Data
            //+++++++++++++++++++++
            e_2 data = builder.a();

            //+++++++++++++++++++
            // Constraints
            //++++++++++++++++++++
            c_2.a_2 constraints = new c_2.a_2();
            // With constraint false, no network requirement is set and the work may run offline.
            if (constraint){
                constraints.c = j.CONNECTED;
            }

            //++++++++++++++++++++
            // Add data and constraint and build the request
            //+++++++++++++++++++
            k request = new k.a_2(className).a(constraints.a()).a(data).c();

            //+++++++++++++++++++++
            // Start the worker
            //+++++++++++++++++++++
            if (context != null){
                // A null context still builds the request but never enqueues it, and no error is
                // reported.
                h.a(context).a(request);
            }
        }
    }

    /**
     * @param context Context
     * @param builder e_2.Builder Data Object
     * @param constraint boolean
     * @param className Class<? extends Worker> Call name
     * @param listener receives the id of the enqueued request
     */
    public static void enqueueWorker(Context context, e_2.a_2 builder, boolean constraint, Class<? extends Worker> className, OnEnqueuedListener listener) {
        if (builder != null){
            //+++++++++++++++++++++
            // Input Data
            //+++++++++++++++++++++
            e_2 data = builder.a();

            //+++++++++++++++++++
            // Constraints
            //++++++++++++++++++++
            c_2.a_2 constraints = new c_2.a_2();
            if (constraint){
                constraints.c = j.CONNECTED;
            }

            //++++++++++++++++++++
            // Add data and constraint and build the request
            //+++++++++++++++++++
            r request = new k.a_2(className).a(constraints.a()).a(data).c();
            //+++++++++++++++++++++
            // Report the request id and start the worker
            //+++++++++++++++++++++
            if (listener != null){
                // The id is reported before enqueuing, and even when context is null. The listener
                // can therefore hold an id for work that never runs.
                listener.onChanged(request.a);
            }
            if (context != null){
                // Enqueue comes after the callback, so the listener sees the id before the work
                // can start.
                h.a(context).a(request);
            }
        }
    }

    public interface OnEnqueuedListener {
        void onChanged(UUID id);
    }
}
