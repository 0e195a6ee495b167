package edu.talvetra.YRYY;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The app's worker thread: a Runnable sent to mHandler as a message's obj runs here,
 * one sent to mUIHandler runs on the main thread.
 */
public class WorkThread extends Thread {
    static WorkThread sWorkThread;

    static final Handler.Callback sRunObj = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ((Runnable) msg.obj).run();
            return true;
        }
    };

    // set by the worker thread, read by the main thread waiting for it
    volatile Handler mHandler;
    final Handler mUIHandler = new Handler(Looper.getMainLooper(), sRunObj);

    @Override
    public void run() {
        Looper.prepare();
        mHandler = new Handler(Looper.myLooper(), sRunObj);
        Looper.loop();
    }
}
