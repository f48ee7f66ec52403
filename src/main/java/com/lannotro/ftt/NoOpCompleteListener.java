package com.lannotro.ftt;

/**
 * Stateless and shared through INSTANCE, for tasks whose completion needs no handling.
 */
public final class NoOpCompleteListener implements com.google.android.play.core.tasks.OnCompleteListener {
    public static final NoOpCompleteListener INSTANCE = new NoOpCompleteListener();

    private NoOpCompleteListener() {}

    @Override
    public final void onComplete(com.google.android.play.core.tasks.Task task) {}
}
