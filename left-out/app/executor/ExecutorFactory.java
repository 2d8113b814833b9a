/*
 * Four shared instances each resolve an Executor from the container passed to a() under a
 * different qualifier class, and return a new G_2 built from it. The variant fixed at construction
 * picks the qualifier: 0 for s2.a_2, 1 for s2.c_2, 2 for b_2, and any other value for s2.d_2.
 */
package app.executor;

import J.c_2;

import java.util.concurrent.Executor;

import s2.b_2;

import t2.d_2;
import t2.p_2;

import w3.G_2;

// Each variant looks up the executor bound to one qualifier and wraps it.
public final class ExecutorFactory implements d_2 {
    /**
     * Only 0, 1 and 2 have their own branch, so 3 and any unexpected value share the default
     * branch.
     */
    public final int variant;

    public ExecutorFactory(int i) {
        this.variant = i;
    }

    public static final ExecutorFactory blockingExecutorFactory = new ExecutorFactory(3);
    public static final ExecutorFactory uiExecutorFactory = new ExecutorFactory(2);
    public static final ExecutorFactory lightweightExecutorFactory = new ExecutorFactory(1);
    public static final ExecutorFactory backgroundExecutorFactory = new ExecutorFactory(0);

    @Override
    public final Object a(c_2 componentContainer) {
        switch (variant) {
            case 0:
                // The cast below throws ClassCastException if the container hands back something
                // that is not an Executor.
                Object resolved = componentContainer.e(new p_2(s2.a_2.class, Executor.class));
                Executor executor = (Executor) resolved;
                return new G_2(executor);
            case 1:
                Object resolved2 = componentContainer.e(new p_2(s2.c_2.class, Executor.class));
                Executor executor2 = (Executor) resolved2;
                return new G_2(executor2);
            case 2:
                Object resolved3 = componentContainer.e(new p_2(b_2.class, Executor.class));
                Executor executor3 = (Executor) resolved3;
                return new G_2(executor3);
            default:
                Object resolved4 = componentContainer.e(new p_2(s2.d_2.class, Executor.class));
                Executor executor4 = (Executor) resolved4;
                return new G_2(executor4);
        }
    }
}
