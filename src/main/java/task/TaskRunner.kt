package task

import java.util.concurrent.Executors

object TaskRunner {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "TaskRunner").apply { isDaemon = true } }

    /** Queues [task] on the one background thread. */
    fun run(task: Runnable) {
        executor.execute(task)
    }
}
