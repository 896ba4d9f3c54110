/* Stand-in for the panorama library's (minified) filter chain: runs its steps in order, each into
 * an intermediate framebuffer, the last into the target. Changes of the chain and posted tasks run
 * on the GL thread at the start of the next draw. Names kept from the callers: a(step) appends,
 * b(step) swaps the screen renderer, c(step) swaps the last step, a(Runnable) posts a task. */
package com.jalravex.ads.vrlib.f.a;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class d_2 extends a {
    private final List<a> steps = new ArrayList<>();
    private final Set<a> created = new HashSet<>();
    private final List<c_2> buffers = new ArrayList<>();
    private final LinkedList<Runnable> tasks = new LinkedList<>();
    private boolean initialized;
    private int bufferWidth;
    private int bufferHeight;

    /** Appends a step (before c(), or from the GL thread). */
    public void a(a step) {
        steps.add(step);
        apply(step);
    }

    /** Replaces the chain's screen renderer by step, or inserts it after the first step. */
    public void b(final a step) {
        a(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < steps.size(); i++) {
                    if (steps.get(i).isScreenRenderer()) {
                        steps.set(i, step);
                        apply(step);
                        return;
                    }
                }
                steps.add(Math.min(1, steps.size()), step);
                apply(step);
            }
        });
    }

    /** Replaces the last step by step (appends it to an empty chain); the old one is freed. */
    public void c(final a step) {
        a(new Runnable() {
            @Override
            public void run() {
                if (steps.isEmpty()) {
                    steps.add(step);
                } else {
                    a old = steps.set(steps.size() - 1, step);
                    if (created.remove(old) && !steps.contains(old)) {
                        old.d();
                    }
                }
                apply(step);
            }
        });
    }

    /** Runs task on the GL thread before the next draw. */
    public void a(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Brings a new step to the chain's state: created and sized like the others. */
    private void apply(a step) {
        if (initialized && created.add(step)) {
            step.c();
        }
        if (width > 0) {
            step.a(width, height);
        }
        if (displayMode >= 0) {
            step.b(displayMode);
        }
        if (screenWidth > 0) {
            step.b(screenWidth, screenHeight);
        }
    }

    @Override
    public void c() {
        initialized = true;
        for (a step : steps) {
            if (created.add(step)) {
                step.c();
            }
        }
    }

    @Override
    public void a(int width, int height) {
        super.a(width, height);
        for (a step : steps) {
            step.a(width, height);
        }
    }

    @Override
    public void b(int displayMode) {
        super.b(displayMode);
        for (a step : steps) {
            step.b(displayMode);
        }
    }

    @Override
    public void b(int screenWidth, int screenHeight) {
        super.b(screenWidth, screenHeight);
        for (a step : steps) {
            step.b(screenWidth, screenHeight);
        }
    }

    /** Hands bitmap to a bitmap input step (e) at the head of the chain, then draws. */
    public void a(int textureId, c_2 target, Bitmap bitmap) {
        runTasks();
        if (bitmap != null && !steps.isEmpty() && steps.get(0) instanceof e) {
            ((e) steps.get(0)).a(bitmap);
        }
        draw(textureId, target);
    }

    @Override
    public void a(int textureId, c_2 target) {
        runTasks();
        draw(textureId, target);
    }

    private void draw(int textureId, c_2 target) {
        int input = textureId;
        int last = steps.size() - 1;
        for (int i = 0; i <= last; i++) {
            c_2 output = i == last ? target : buffer(i);
            steps.get(i).a(input, output);
            if (output != null) {
                input = output.c();
            }
        }
    }

    private void runTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    /** Intermediate target i at the chain's size, reallocated when the size changes. */
    private c_2 buffer(int i) {
        if (bufferWidth != width || bufferHeight != height) {
            for (c_2 buffer : buffers) {
                buffer.release();
            }
            buffers.clear();
            bufferWidth = width;
            bufferHeight = height;
        }
        while (buffers.size() <= i) {
            c_2 buffer = new c_2();
            buffer.a(Math.max(1, width), Math.max(1, height));
            buffers.add(buffer);
        }
        return buffers.get(i);
    }

    @Override
    public void d() {
        for (a step : created) {
            step.d();
        }
        created.clear();
        for (c_2 buffer : buffers) {
            buffer.release();
        }
        buffers.clear();
        initialized = false;
    }
}
