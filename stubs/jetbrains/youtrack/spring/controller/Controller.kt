// Stand-in for the host's web layer: the current request and the bean container.
package jetbrains.youtrack.spring.controller

import jetbrains.youtrack.spring.runtime.ServiceLocator

object BaseApplication {
    class Request(val remoteAddr: String?)

    val current = ThreadLocal<Request?>()

    fun getRequest(): Request? = current.get()
}

object WebLocalScope {
    fun getContainer(): Any? = ServiceLocator.context
}
