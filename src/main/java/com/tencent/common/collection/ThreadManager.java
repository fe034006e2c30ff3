/*
 * Runs background work on one shared pool whose queue orders waiting tasks by priority, and offers
 * a serial lane on the same pool. post, postDelayed and postLowPriority wrap each task in
 * PrioritizedRunnable so higher numbers leave the queue first; delayed posts first wait on
 * MainThreadHandler. executeSerial runs tasks in submission order, each started only when the
 * previous one ends, on the shared pool's threads.
 */
package com.tencent.common.collection;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadManager {

    static volatile ThreadManager instance;

    /**
     * Double-checked locking on the volatile field builds one instance even under concurrent first
     * calls.
     */
    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Five core threads, a maximum of four per processor plus five (8 processors give 37), and a
     * priority queue, so queued tasks must be Comparable like PrioritizedRunnable.
     */
    public static ExecutorService newExecutor(String name) {
        return createExecutor(
                name,
                5,
                Runtime.getRuntime().availableProcessors() * 4 + 5,
                true);
    }

    private static class PrioritizedRunnable implements Comparable, Runnable {
        private Runnable runnable;
        private int priority;

        @Override
        public int compareTo(Object another) {
            return comparePriority((PrioritizedRunnable) another);
        }

        public PrioritizedRunnable(Runnable runnable, int priority) {
            this.runnable = runnable;
            this.priority = priority;
        }

        @Override
        public void run() {
            runnable.run();
        }

        /**
         * Reverses the natural order so the higher priority sorts first: with this at 1 and
         * another at 0, the result is 0 - 1 = -1 and this task leaves the queue first.
         */
        public int comparePriority(PrioritizedRunnable another) {
            return another.priority - priority;
        }

        /**
         * Equal when both priority and the wrapped runnable are equal; hashCode combines the same
         * two values.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            PrioritizedRunnable that = (PrioritizedRunnable) obj;
            if (priority != that.priority) {
                return false;
            }

            if (runnable != null) {
                return runnable.equals(that.runnable);
            } else {
                if (that.runnable != null) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = (runnable != null ? runnable.hashCode() : 0);
            result = 31 * result + priority;
            return result;
        }
    }

    /**
     * Initialized before the constructor body runs, so the serial executor below always gets a
     * built pool.
     */
    private Executor consumerExecutor = newExecutor("Consumer");



    private Executor serialExecutor;

    public ThreadManager() {
        serialExecutor = new SerialExecutor(consumerExecutor);
    }

    public static ExecutorService createExecutor(String name,
                                                 int coreThreadNum, int maxThreadNum, boolean usePriority) {
        TimeUnit unit;
        unit = TimeUnit.SECONDS;

        ThreadFactory factory = new ThreadFactory() {

            private final AtomicInteger counter = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                // Threads are named after the pool with a running count, such as Consumer #1,
                // Consumer #2.
                String threadName = name + " #" + counter.getAndIncrement();
                return new Thread(r, threadName);
            }
        };


        // Priority applies only to tasks that wait in the queue; a task that finds a free core
        // thread runs at once.
        BlockingQueue<Runnable> queue = usePriority ? new  PriorityBlockingQueue<Runnable>() : new LinkedBlockingQueue<Runnable>();
        // Threads beyond the core count end after 5 idle seconds.
        return new ThreadPoolExecutor(
                coreThreadNum, maxThreadNum, 5, unit, queue, factory);
    }
    public void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    /*
     * At most 5 threads are allowed to run simultaneously
     */
    public void postDelayed(final Runnable task, long delay2Milli) {
        // A zero or negative delay posts right away; otherwise the task reaches the pool only
        // after the delay, at priority 1.
        if(delay2Milli > 0){

            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    postWithPriority(task, 1);
                }
            }, delay2Milli);
        }else{
            postWithPriority(task, 1);
        }
    }

    public void postLowPriority(Runnable runnable) {
        // Priority 0 queues behind the default priority 1.
        postWithPriority(runnable, 0);
    }

    public void executeSerial(Runnable r) {
        serialExecutor.execute(r);
    }

    /**
     * @param runnable
     * @param priority 排队时数值大的先执行
     */
    public void postWithPriority(Runnable runnable, int priority) {

        ThreadManager.setExecutor(consumerExecutor);

        consumerExecutor.execute(new PrioritizedRunnable(runnable, priority));
    }

    public static void setExecutor(Executor executor){
    }


    /**
     * 串行执行
     */
    public static class SerialExecutor implements Executor {
        /**
         * Tasks waiting their turn; active is the one currently handed to the pool, null while
         * idle.
         */
        private final ArrayDeque<PrioritizedRunnable> tasks;
        private PrioritizedRunnable active;
        private Executor delegate;

        public SerialExecutor(Executor executor) {
            if (executor == null)
                throw new IllegalArgumentException("executor null !");
            delegate = executor;
            tasks = new ArrayDeque<PrioritizedRunnable>();
        }

        public synchronized void execute(final Runnable r) {
            // Each task is wrapped so that, when it finishes or throws, the next queued task is
            // handed to the pool.
            tasks.offer(new PrioritizedRunnable(r, 1)

            {
                public void run() {
                    try {
                        super.run();
                    } finally {
                        scheduleNext();
                    }
                }
            }

            );
            // Only an idle executor starts the chain; otherwise the running task's finally block
            // picks this one up.
            if (active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                delegate.execute(active);
            }
        }
    }
}
