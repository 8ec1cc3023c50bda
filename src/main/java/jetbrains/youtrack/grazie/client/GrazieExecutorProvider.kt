package jetbrains.youtrack.grazie.client

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.glassfish.jersey.client.ClientAsyncExecutor
import org.glassfish.jersey.spi.ExecutorServiceProvider

@ClientAsyncExecutor
class GrazieExecutorProvider : ExecutorServiceProvider {
    companion object {
        private val executor: ExecutorService
        /**
         * All provider instances share one pool. Its size comes from a system property, default 2,
         * and a non-numeric value throws during class initialization.
         */
        init {
            val nThreads = Integer.parseInt(System.getProperty("jetbrains.youtrack.grazie.executors", "2"))
            executor = Executors.newFixedThreadPool(nThreads)
        }
    }

    override fun getExecutorService(): ExecutorService = executor

    override fun dispose(executorService: ExecutorService) {
        executorService.shutdown()
    }
}
