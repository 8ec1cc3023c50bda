package jetbrains.youtrack.grazie.client

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.glassfish.jersey.client.ClientAsyncExecutor
import org.glassfish.jersey.spi.ExecutorServiceProvider

@ClientAsyncExecutor
class GrazieExecutorProvider : ExecutorServiceProvider {
    companion object {
        private var executor: ExecutorService
        private var users = 0
        private val nThreads = Integer.parseInt(System.getProperty("jetbrains.youtrack.grazie.executors", "2"))
        /**
         * All provider instances share one pool. Its size comes from a system property, default 2,
         * and a non-numeric value throws during class initialization. The pool is shut down when
         * the last client using it is closed, and a new one is made for the next client.
         */
        init {
            executor = Executors.newFixedThreadPool(nThreads)
        }
    }

    override fun getExecutorService(): ExecutorService = synchronized(GrazieExecutorProvider) {
        if (executor.isShutdown) executor = Executors.newFixedThreadPool(nThreads)
        users++
        executor
    }

    override fun dispose(executorService: ExecutorService) = synchronized(GrazieExecutorProvider) {
        if (--users == 0) executorService.shutdown()
    }
}
