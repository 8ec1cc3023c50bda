// Stand-in for the host's cron jobs: the host runs execute() by the cron when shouldExecute() allows.
package jetbrains.youtrack.scheduling

abstract class LocalCronScheduling {
    abstract val cron: String

    open fun shouldExecute() = true

    abstract fun execute()
}
