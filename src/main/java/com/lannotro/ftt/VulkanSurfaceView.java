/*
 * SurfaceView that drives a native Vulkan engine from its own render thread. Android surface
 * callbacks and pause or resume calls set flags under one static lock and block until the render
 * thread acknowledges them. The render thread hands the surface to native code through FTTJNI,
 * releases it when the surface goes or on shutdown, and calls FTTJNI.step once per loop pass while
 * rendering is possible. The thread starts in the constructor, is shut down on detach or
 * finalization, and starts again on re-attach.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;

public class VulkanSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * This is the shared monitor for every RenderThread flag; signalThreadDone is synchronized on
     * it, so the exit flag changes under the same lock the waiters use.
     */
    private static class RenderSync {
        // Marks a render thread as exited and wakes every waiter.
        public synchronized void signalThreadDone(final RenderThread renderThread) {
            renderThread.mExited = true;
            notifyAll();
        }
    }

    static class RenderThread extends Thread {
        // Paused or resumed
        private boolean mPausedRequested;
        /**
         * The render thread sets this once the frame after a resize has been stepped, and
         * setSurfaceSize and resumeThread wait on it.
         */
        private boolean mResumeAcknowledged;
        /**
         * This is the pause state the render thread has actually applied, and pause() waits for it
         * to match the request.
         */
        private boolean mPausedApplied;

        // Requested dimensions (0 = unknown). Resize when they change.
        private boolean mNeedsResize   = true;
        private int     mWidth         = 0;
        private int     mHeight        = 0;

        // Surface lifetime flags.
        private boolean mShutdownRequested;
        private boolean mSurfaceCreated;
        /**
         * True while native code holds no surface, including before the first acquisition.
         */
        private boolean mSurfaceLost   = true;

        // Thread exit status.
        private boolean mExited;

        // Outer surface view.
        private WeakReference<VulkanSurfaceView> mSurfaceViewWeakRef;

        RenderThread(WeakReference<VulkanSurfaceView> surfaceViewWeakRef) {
            mSurfaceViewWeakRef = surfaceViewWeakRef;
        }

        private void renderLoop() throws InterruptedException {
            // resizeApplied and resizeRendered form a two-step handshake: a resize sets the first,
            // the next step sets the second, and the pass after that acknowledges it to the
            // waiters. width and height hold the size last given to native code.
            int resizeApplied = 0, resizeRendered = 0, width = 0, height = 0;
            while (true) {
                int surfaceAcquired;
                int sizeChanged;
                synchronized (threadLock) {
                    surfaceAcquired = 0;
                    while (true) {
                        // Checked first so that shutdown wins over any pending surface or pause
                        // work. A surface still held is released before returning.
                        if (mShutdownRequested) {
                            if (!mSurfaceLost) {
                                mSurfaceLost = true;
                                FTTJNI.onVulkanSurfaceLost();
                                threadLock.notifyAll();
                            }
                            return;
                        }

                        // Applying the pause here and then notifying is what releases a thread
                        // blocked in pause() or resumeThread().
                        if (mPausedApplied != mPausedRequested) {
                            mPausedApplied = mPausedRequested;
                            threadLock.notifyAll();
                        }

                        // If the surface was destroyed while native code still holds it, it is
                        // released here and onSurfaceDestroyed is woken.
                        if (!mSurfaceCreated && !mSurfaceLost) {
                            mSurfaceLost = true;
                            FTTJNI.onVulkanSurfaceLost();
                            threadLock.notifyAll();
                        }

                        if (mSurfaceCreated && mSurfaceLost) {
                            // The initial size comes from the surface frame, not from
                            // surfaceChanged, and a later resize compares against it.
                            SurfaceHolder holder = mSurfaceViewWeakRef.get().getHolder();
                            FTTJNI.onVulkanSurfaceAcquired(holder.getSurface(), FTTMainActivity.instance);
                            mSurfaceLost = false;

                            Rect rect = holder.getSurfaceFrame();
                            width = rect.right;
                            height = rect.bottom;
                            threadLock.notifyAll();
                            surfaceAcquired = 1;
                        }

                        // The frame following a resize has been rendered.
                        if (resizeRendered != 0) {
                            mResumeAcknowledged = true;
                            threadLock.notifyAll();
                            resizeApplied = 0;
                            resizeRendered = 0;
                        }

                        // The wait loop ends only when rendering is possible; surfaceAcquired and
                        // sizeChanged are then acted on after the lock is left.
                        if (canRender()) {
                            if (mNeedsResize) {
                                // Re-acquire the surface when the size differs from the current one.
                                if (width != mWidth || height != mHeight) {
                                    // Example: a native size of 1080x1920 with surfaceChanged at
                                    // 1920x1080 releases and re-acquires the surface, then records
                                    // 1920x1080; equal sizes only clear the flag.
                                    height = mHeight;
                                    FTTJNI.onVulkanSurfaceLost();
                                    FTTJNI.onVulkanSurfaceAcquired(mSurfaceViewWeakRef.get().getHolder().getSurface(),
                                            FTTMainActivity.instance);
                                    width = mWidth;
                                }
                                mNeedsResize = false;
                                resizeApplied = 1;
                                sizeChanged = 1;
                            } else {
                                sizeChanged = 0;
                            }
                            threadLock.notifyAll();
                            break; // Now we can render.
                        }

                        // Not ready to render (paused/no surface/0x0).
                        threadLock.wait();
                    } // end waiting-for-something-to-render loop
                }

                // The hook is called after leaving the lock and is skipped if the view has been
                // collected.
                if (surfaceAcquired != 0) {
                    VulkanSurfaceView view = mSurfaceViewWeakRef.get();
                    if (view != null) {
                        view.onSurfaceStateChanged(true, false, width, height);
                    }
                }

                if (sizeChanged != 0) {
                    VulkanSurfaceView view = mSurfaceViewWeakRef.get();
                    if (view != null) {
                        view.onSurfaceStateChanged(false, true, width, height);
                    }
                }

                // Sleep for 0.3 ms, then step the engine.
                Thread.currentThread().sleep(0, 300_000);
                // The step runs outside the lock, so Android threads can post new requests while a
                // frame runs.
                FTTJNI.step();

                // We just rendered
                if (resizeApplied != 0) {
                    resizeRendered = 1;
                }
            } // end render loop
        }

        // Can we render now?
        private boolean canRender() {
            // A size of 0 in either dimension, as before the first surfaceChanged, keeps the
            // thread waiting.
            return mPausedApplied == false && mSurfaceCreated && mWidth > 0 && mHeight > 0;
        }

        // Blocks until pause has been approved.
        public void pause() {
            synchronized (threadLock) {
                mPausedRequested = true;
                threadLock.notifyAll();
                // Returns once the render thread has applied the pause or has exited; an interrupt
                // is recorded and the wait repeats.
                while (!mExited && !mPausedApplied) {
                    try {
                        threadLock.wait();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        // Blocks until resume has been approved.
        public void resumeThread() {
            synchronized (threadLock) {
                mPausedRequested = false;
                // Clearing the acknowledgement lets the wait end either when the pause is lifted
                // or when a post-resize frame completes.
                mResumeAcknowledged = false;
                threadLock.notifyAll();
                while (!mExited && mPausedApplied && !mResumeAcknowledged) {
                    try {
                        threadLock.wait();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        // Blocks until the post-resize frame has rendered.
        public void setSurfaceSize(int width, int height) {
            synchronized (threadLock) {
                mWidth = width;
                mHeight = height;
                mNeedsResize = true;
                mResumeAcknowledged = false;

                threadLock.notifyAll();

                // Returns at once when the new size is 0 or the thread is paused or has exited,
                // since no frame would follow.
                while (!mExited && !mPausedApplied && !mResumeAcknowledged && canRender()) {
                    try {
                        threadLock.wait();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        // Waits for the thread to exit.
        public void shutdown() {
            synchronized (threadLock) {
                // The render thread checks this first, releases any surface it holds and returns,
                // and run() then sets mExited.
                mShutdownRequested = true;
                threadLock.notifyAll();
                while (!mExited) {
                    try {
                        threadLock.wait();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        // Android-thread-to-render-thread housekeeping.

        // Blocks until the surface has been acquired.
        public void onSurfaceCreated() {
            synchronized (threadLock) {
                mSurfaceCreated = true;
                threadLock.notifyAll();
                // Waits for native code to receive the surface, which happens only while no
                // shutdown is pending.
                while (mSurfaceLost && !mExited) {
                    try {
                        threadLock.wait();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        // Blocks until the surface has been released.
        public void onSurfaceDestroyed() {
            synchronized (threadLock) {
                mSurfaceCreated = false;
                threadLock.notifyAll();
                // Waits until native code has released the surface, so it is no longer in use when
                // surfaceDestroyed returns.
                while (!mSurfaceLost && !mExited) {
                    try {
                        threadLock.wait();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        @Override
        public void run() {
            // An interrupt ends the loop without error, and finally marks the thread exited and
            // wakes all waiters.
            setName("VkThread " + getId());

            try {
              renderLoop();
            } catch (InterruptedException e) {
            } finally {
              threadLock.signalThreadDone(this);
            }
        }

    }

    /**
     * Hook called on the render thread, outside the lock, when a surface is acquired or a resize
     * is applied; it is empty here for subclasses to fill.
     */
    protected void onSurfaceStateChanged(
      final boolean acquired,
      final boolean resized,
      final int width,
      final int height) {
    }

    /**
     * Static, so every view and render thread share one monitor; notifyAll wakes the waiters of
     * all views, and each rechecks its own flags.
     */
    private static final RenderSync threadLock = new RenderSync();

    // * Thread driving the native engine.
    private RenderThread mRenderThread;

    // * Weak reference handed to each render thread.
    private final WeakReference<VulkanSurfaceView> mThisWeakRef =
            new WeakReference<VulkanSurfaceView>(this);

    public VulkanSurfaceView(Context context) {
        super(context);

        getHolder().addCallback(this);

        // The thread starts before a surface exists and waits until surfaceCreated and a nonzero
        // size arrive.
        mRenderThread = new RenderThread(mThisWeakRef);

        mRenderThread.start();
    }

    public void pauseRendering() {
        mRenderThread.pause();
    }

    public void resumeRendering() {
        mRenderThread.resumeThread();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (mRenderThread != null) {
                // This blocks the finalizer until the render thread exits.
                mRenderThread.shutdown();
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Set on detach so that the next attach starts a new render thread; it is false on the first
     * attach because the constructor already started one.
     */
    private boolean mPendingOnDetach;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mPendingOnDetach) {
            // * The previous render thread was shut down on detach, so start a new one.
            mRenderThread = new RenderThread(mThisWeakRef);
            mRenderThread.start();
        }
        mPendingOnDetach = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mRenderThread != null) {
            // Blocks until the thread exits, and the thread releases any native surface it held
            // first.
            mRenderThread.shutdown();
        }
        mPendingOnDetach = true;

        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mRenderThread.setSurfaceSize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mRenderThread.onSurfaceCreated();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mRenderThread.onSurfaceDestroyed();
    }
}
