/*
 * Shared stateless completion listener that ignores the finished task; ReviewCompleteListener
 * attaches INSTANCE to the launched review flow.
 */
package com.lannotro.ftt;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public final class NoOpCompleteListener implements OnCompleteListener {
    public static final NoOpCompleteListener INSTANCE = new NoOpCompleteListener();

    private NoOpCompleteListener() {}

    @Override
    public final void onComplete(Task task) {}
}
