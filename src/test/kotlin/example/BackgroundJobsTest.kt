/*
 * Tests the work that reaches the AI service outside user requests: enabling the client, the daily
 * token job, licence changes, hosted start-up and the cycle-restart schedule. Most hosts start
 * with token = null, so every token request is refused and counted in the FailedTokenRequests JMX
 * attribute. Tests count token and quota requests by path on the AI side before and after an
 * action. Because these requests complete in the background, the helpers wait for the counts to
 * settle before a test compares them.
 */
package example

import java.lang.management.ManagementFactory
import javax.management.ObjectName
import javax.ws.rs.client.ClientBuilder
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.exodus.entitystore.EntityStore
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.grazie.client.GrazieClientImpl
import jetbrains.youtrack.grazie.client.GrazieExecutorProvider
import jetbrains.youtrack.grazie.plugin.RefreshGrazieTokenScheduling
import jetbrains.youtrack.license.CharismaLicenseChecker
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BackgroundJobsTest {
    /**
     * Counts the requests recorded for the given path.
     */
    private fun Host.requests(path: String) = ai.requests.count { it.first == path }

    /** Every token request is refused and counted once it has come back. */
    private fun Host.tokenRequestsSettled(): Int {
        // The wait ends only when the JMX failure count equals the number of token requests. The
        // count returned after it is therefore a stable baseline.
        await { counter("FailedTokenRequests") == requests(GrazieClientImpl.GRAZIE_AUTH_PATH).toLong() }
        return requests(GrazieClientImpl.GRAZIE_AUTH_PATH)
    }

    /** Turns the client off and on again, which asks for a token once; returns the token requests so far. */
    private fun Host.reenable(): Int {
        // Turning off both AI and the spell checker switches the client off. The baseline is taken
        // only after pending token requests have settled.
        enable("""{"enabled": false, "enableSpellChecker": false}""")
        val asked = tokenRequestsSettled()
        enable()
        // Turning the client back on must add exactly one token request.
        await { requests(GrazieClientImpl.GRAZIE_AUTH_PATH) == asked + 1 }
        return tokenRequestsSettled()
    }

    /**
     * Reads a Long attribute of the host:type=AI,name=GrazieIntegration MBean from the platform
     * server.
     */
    private fun counter(name: String) = ManagementFactory.getPlatformMBeanServer()
        .getAttribute(ObjectName("host:type=AI,name=GrazieIntegration"), name) as Long

    @Test
    fun `without a token enabling picks the service URL, the refused token is counted over JMX and tasks fail`() {
        val host = TestHost.start(token = null, fresh = true)
        // A fresh host does not yet hold the AI side's URL; enabling loads it.
        assertFalse(settings { url } == host.ai.url)
        host.enable()
        assertEquals(host.ai.url, settings { url })
        await { counter("FailedTokenRequests") >= 1 }
        // Without a token, no quota request is made.
        assertEquals(0, host.requests(GrazieClientImpl.GRAZIE_QUOTA_PATH))
        // hasMoreTokens is true at first and false once remainingTokens is 0 and no token is
        // configured.
        assertTrue(host.call("user", "GET", "users/me/profiles/grazie").json!!["hasMoreTokens"].asBoolean())
        transactional { settings { remainingTokens = 0.0 } }
        assertFalse(host.call("user", "GET", "users/me/profiles/grazie").json!!["hasMoreTokens"].asBoolean())

        val taskFailures = counter("FailedTaskApiRequests")
        // A task without a token fails and adds one failed task request.
        assertTrue(host.ask("user", """{"${'$'}type": "SummarizeTextAiCommand", "text": "No token"}""")["failed"].asBoolean())
        assertEquals(taskFailures + 1, counter("FailedTaskApiRequests"))
    }

    @Test
    fun `the daily job refreshes the token only while the client is on and the licence is fine, free licences have no key`() {
        val host = TestHost.start(token = null)
        val job = host.context.getBean(RefreshGrazieTokenScheduling::class.java)
        host.enable("""{"enabled": false, "enableSpellChecker": false}""")
        var asked = host.tokenRequestsSettled()
        // While the client is off, the job sends no token request.
        host.runCron(job)
        assertEquals(asked, host.requests(GrazieClientImpl.GRAZIE_AUTH_PATH))
        asked = host.reenable()
        // A licence error also stops the job. The error is cleared before the next run, which then
        // sends one request.
        xdApplicationMetaData.licenseError = "expired"
        host.runCron(job)
        xdApplicationMetaData.licenseError = null
        assertEquals(asked, host.requests(GrazieClientImpl.GRAZIE_AUTH_PATH))
        host.runCron(job)
        assertEquals(asked + 1, host.requests(GrazieClientImpl.GRAZIE_AUTH_PATH))

        val failures = counter("FailedTokenRequests")
        CharismaLicenseChecker.freeLicense = true
        // With a free licence the job sends no token request, yet the failure count still rises by
        // one.
        host.runCron(job)
        CharismaLicenseChecker.freeLicense = false
        assertEquals(asked + 1, host.requests(GrazieClientImpl.GRAZIE_AUTH_PATH))
        assertEquals(failures + 1, counter("FailedTokenRequests"))
    }

    @Test
    fun `a licence change refreshes the token, and the quota unless the licence has expired`() {
        val host = TestHost.start(token = null)
        val asked = host.reenable()
        // An admin licence change triggers a token request in the background, hence the await. The
        // same change by a non-admin is refused with 403.
        assertEquals(200, host.call("admin", "POST", "admin/license", """{"userCount": 11}""").status)
        await { host.requests(GrazieClientImpl.GRAZIE_AUTH_PATH) == asked + 1 }
        assertEquals(403, host.call("user", "POST", "admin/license", """{"userCount": 12}""").status)
        host.enable("""{"enabled": false, "enableSpellChecker": false}""")
        host.call("admin", "POST", "admin/license", """{"userCount": 13}""")
        // With the client off, a licence change adds no token request.
        assertEquals(asked + 1, host.tokenRequestsSettled())

        // This host starts with a token. Licence changes then refresh the quota but never ask for
        // a token.
        val withToken = TestHost.start()
        withToken.enable()
        val quota = withToken.requests(GrazieClientImpl.GRAZIE_QUOTA_PATH)
        // An expiration one day ahead adds one quota request. expirationTime 1 is long past, so no
        // quota request follows it.
        withToken.call("admin", "POST", "admin/license", """{"expirationTime": ${System.currentTimeMillis() + 86_400_000}}""")
        assertEquals(quota + 1, withToken.requests(GrazieClientImpl.GRAZIE_QUOTA_PATH))
        withToken.call("admin", "POST", "admin/license", """{"expirationTime": 1}""")
        assertEquals(quota + 1, withToken.requests(GrazieClientImpl.GRAZIE_QUOTA_PATH))
        assertEquals(0, withToken.requests(GrazieClientImpl.GRAZIE_AUTH_PATH))
    }

    @Test
    fun `closing another client leaves the shared pool to the async token refresh`() {
        val host = TestHost.start(token = null)
        ClientBuilder.newBuilder().register(GrazieExecutorProvider::class.java).build().apply {
            // The outcome is ignored; the point is that this client used the pool before it was
            // closed.
            runCatching { target(host.ai.url).request().async().get().get() }
            close()
        }
        // The async token refresh must still complete after the other client has been closed.
        host.reenable()
    }

    @Test
    fun `hosted instances refresh the token only when user or agent counts change`() {
        val host = TestHost.start(hosted = true, token = null)
        // Hosted instances use GRAZIE_HOST, which here equals the AI side's URL.
        assertEquals(host.ai.url, GrazieClientImpl.GRAZIE_HOST)
        val asked = host.tokenRequestsSettled()
        // Changing only the expiration sends no token request; changing agentCount sends one.
        host.call("admin", "POST", "admin/license", """{"expirationTime": 4102444800000}""")
        assertEquals(asked, host.requests(GrazieClientImpl.GRAZIE_AUTH_PATH))
        host.call("admin", "POST", "admin/license", """{"agentCount": 5}""")
        await { host.requests(GrazieClientImpl.GRAZIE_AUTH_PATH) == asked + 1 }
    }

    @Test
    fun `the quota is updated when the cycle restarts`() {
        val host = TestHost.start()
        host.enable()
        val quota = host.requests(GrazieClientImpl.GRAZIE_QUOTA_PATH)
        // A restart 300 ms ahead makes the refresher fire almost at once. After the quota update,
        // cycleRestart takes the AI side's nextRefill, which the await waits for.
        transactional { settings { cycleRestart = System.currentTimeMillis() + 300 } }
        await { settings { cycleRestart } == host.ai.nextRefill }
        // Exactly one quota request must be added. The assertion message lists the recorded paths
        // otherwise.
        assertEquals(quota + 1, host.requests(GrazieClientImpl.GRAZIE_QUOTA_PATH), host.ai.requests.map { it.first }.toString())
    }

    @Test
    fun `hosted instances get the spell checker once at start, self-hosted ones are left as they are`() {
        // Lists the names of the recorded AppliedRefactoring entities.
        fun applied() = EntityStore.ofType("AppliedRefactoring").map { it.getProperty("name") }
        TestHost.start(hosted = true, fresh = true)
        // A hosted start turns the spell checker on and records one applied refactoring.
        assertTrue(settings { enableSpellChecker })
        assertEquals(1, applied().size)
        TestHost.start(hosted = false, fresh = true)
        // A self-hosted fresh start leaves the spell checker off, and the count of applied
        // refactorings stays at 1.
        assertFalse(settings { enableSpellChecker })
        assertEquals(1, applied().size)
    }
}
