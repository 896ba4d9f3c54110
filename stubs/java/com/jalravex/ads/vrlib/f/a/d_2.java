/* Stand-in for the panorama library's (minified) filter chain, whose steps draw in order (a plain
 * stand-in: the steps are not run). Names kept from the callers: a(step) appends, b(step) swaps
 * the screen renderer, c(step) the last step; a(Runnable) posts a task, which runs at the start of
 * the next draw, as on the library's GL thread. */
package com.jalravex.ads.vrlib.f.a;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class d_2 extends a {
    private final List<Runnable> tasks = new ArrayList<>();

    public void a(a step) {
    }

    public void b(a step) {
    }

    public void c(a step) {
    }

    public synchronized void a(Runnable task) {
        tasks.add(task);
    }

    /** Draws with bitmap as the input picture. */
    public void a(int textureId, c_2 target, Bitmap bitmap) {
        a(textureId, target);
    }

    /** Draws textureId into target, or into the window when target is null. */
    public void a(int textureId, c_2 target) {
        List<Runnable> due;
        synchronized (this) {
            due = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : due) {
            task.run();
        }
    }
}
