// Stand-in for the host's clock.
package jetbrains.youtrack.api.time

object systemTimeService {
    fun getNow() = System.currentTimeMillis()
}
