// Stand-in for the host's licence checker: the licence data loaded from the host's data file, and
// the listeners told when it changes.
package jetbrains.youtrack.license

object CharismaLicenseChecker {
    var freeLicense = false
    var params = CharismaLicenseCheckerContainer.LicenseParamsShort(0, 0, 0)

    fun isFreeLicense() = freeLicense
}

object CharismaLicenseCheckerContainer {
    data class LicenseParamsShort(val userCount: Int, val agentCount: Int, val expirationTime: Long)
}

interface LicenseParamsChangeListener {
    fun isActive(): Boolean

    fun handle(old: CharismaLicenseCheckerContainer.LicenseParamsShort, current: CharismaLicenseCheckerContainer.LicenseParamsShort)
}
