/*
 * Tests the admin settings endpoint, billing, usage statistics, per-user AI profiles and the
 * per-project AI switch through TestHost. Settings are changed with host.enable and read back over
 * REST or directly with settings { }. Tests that set the sensitive-projects property or disable
 * DEMO reset both in finally. In these tests, developers admits user but not helper, and guest is
 * never enabled.
 */
package example

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.grazie.persistance.XdGrazieUsageEvent
import jetbrains.youtrack.grazie.persistance.disableGrazie
import kotlinx.dnq.XdModel
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SettingsAndProfileTest {
    private val host = TestHost.start()

    /**
     * Enables AI with visibility limited to the given user and group JSON lists; either list may
     * be empty.
     */
    private fun visibility(users: String, groups: String) =
        """{"enabled": true, "visibility": {"${'$'}type": "LimitedVisibility", "permittedUsers": [$users], "permittedGroups": [$groups]}}"""

    /**
     * An admin reads the given user's AI profile, and the test compares its enabled flag.
     */
    private fun enabledFor(login: String) = host.call("admin", "GET", "users/$login/profiles/grazie").json!!["enabled"].asBoolean()

    @Test
    fun `settings are read and saved by admins only and the token is never shown`() {
        assertEquals(403, host.call("user", "GET", "grazie/config").status)
        assertEquals(403, host.call("user", "POST", "grazie/config", """{"enabled": true}""").status)
        // Clearing spellCheckWasDisabled first shows that saving enableSpellChecker false sets it
        // again.
        transactional { settings { spellCheckWasDisabled = false } }
        host.enable("""{"token": "secret", "excludedIssueTypes": "Bug", "enableSpellChecker": false, "visibility": {"${'$'}type": "LimitedVisibility",
            "permittedUsers": [{"id": "helper"}], "permittedGroups": [{"id": "developers"}]}}""")
        val read = host.call("admin", "GET", "grazie/config").json!!
        assertEquals("Bug", read["excludedIssueTypes"].asText())
        assertEquals(listOf("helper"), read["visibility"]["permittedUsers"].map { it["login"].asText() })
        assertEquals(listOf("developers"), read["visibility"]["permittedGroups"].map { it["name"].asText() })
        // The saved token is never returned by the read.
        assertFalse(read.has("token"))
        assertTrue(settings { spellCheckWasDisabled })
        // Switching back to UnlimitedVisibility is reflected in the next read.
        host.enable("""{"visibility": {"${'$'}type": "UnlimitedVisibility"}}""")
        assertEquals("UnlimitedVisibility", host.call("admin", "GET", "grazie/config").json!!["visibility"]["${'$'}type"].asText())
    }

    @Test
    fun `billing shows the AI service's quota to admins only`() {
        host.enable()
        host.ask("user", """{"${'$'}type": "SummarizeTextAiCommand", "text": "Spend some tokens"}""")
        val billing = host.call("admin", "GET", "grazie/billing").json!!
        // Billing mirrors the AI side's quota: remaining equals the tokens per cycle minus what
        // the command above spent.
        assertEquals(host.ai.tokensPerCycle - host.ai.spent, billing["remainingTokens"].asDouble())
        assertEquals(host.ai.tokensPerCycle, billing["tokensPerCycle"].asDouble())
        assertEquals(host.ai.nextRefill, billing["cycleRestart"].asLong())
        assertEquals(403, host.call("user", "GET", "grazie/billing").status)
    }

    @Test
    fun `usage is counted per command in day buckets`() {
        val start = DateTime(2026, 1, 1, 0, 0, DateTimeZone.UTC)
        transactional {
            // Events at hours 2, 27, 28 and 73 fall in day buckets 0, 1, 1 and 3. Only index 1,
            // the A at hour 27, is applied.
            listOf(2 to "A", 27 to "A", 28 to "B", 73 to "B").forEachIndexed { index, (hours, name) ->
                XdGrazieUsageEvent.new { requestId = "usage-$index"; command = name; date = start.plusHours(hours); applied = index == 1 }
            }
        }
        val buckets = host.call("admin", "GET", "grazie/statistics/usage?start=${start.millis}&end=${start.plusDays(4).millis}&sampling=DAY").json!!
        // Dividing each bucket's start offset by one day in ms gives 0 to 3. So four consecutive
        // buckets come back, including the empty day 2.
        assertEquals(listOf(0L, 1L, 2L, 3L), buckets.map { (it["start"].asLong() - start.millis) / 86_400_000 })
        val counts = buckets.map { bucket -> bucket["data"].associate { it["command"].asText() to "${it["requested"]}/${it["applied"]}" } }
        // Day 0 has A 1/0, day 1 has A 1/1 and B 1/0, day 2 has nothing, and day 3 has B 1/0.
        assertEquals(listOf(mapOf("A" to "1/0"), mapOf("A" to "1/1", "B" to "1/0"), emptyMap(), mapOf("B" to "1/0")), counts)
        // Non-admins are refused the statistics.
        assertEquals(403, host.call("user", "GET", "grazie/statistics/usage?start=0&end=1").status)
    }

    @Test
    fun `the AI profile follows the settings and their visibility`() {
        host.enable()
        assertTrue(enabledFor("user") && enabledFor("helper"))
        assertFalse(enabledFor("guest"))
        // The let wraps the text into {"id": "helper"}, the single permitted user.
        host.enable(visibility(""""id": "helper"""".let { "{$it}" }, ""))
        assertTrue(enabledFor("helper"))
        assertFalse(enabledFor("user"))
        // The developers group admits user but not helper.
        host.enable(visibility("", """{"id": "developers"}"""))
        assertTrue(enabledFor("user"))
        assertFalse(enabledFor("helper"))
        // The All Users group admits helper again.
        host.enable(visibility("", """{"id": "All Users"}"""))
        assertTrue(enabledFor("helper"))
        // Disabling AI turns user's profile off whatever the visibility.
        host.enable("""{"enabled": false}""")
        assertFalse(enabledFor("user"))
    }

    @Test
    fun `the profile keeps each user's own spell checker choice, and a configured token always has tokens`() {
        host.enable()
        // The spell checker choice is stored per user, while spellCheckerEnabledInSystem still
        // reports the system setting. Helper's own profile is unaffected.
        host.call("user", "POST", "users/me/profiles/grazie", """{"enableSpellChecker": false}""")
        val profile = host.call("admin", "GET", "users/user/profiles/grazie").json!!
        assertFalse(profile["enableSpellChecker"].asBoolean())
        assertTrue(profile["spellCheckerEnabledInSystem"].asBoolean())
        assertTrue(host.call("helper", "GET", "users/me/profiles/grazie").json!!["enableSpellChecker"].asBoolean())
        // A non-admin may not read another user's profile.
        assertEquals(403, host.call("helper", "GET", "users/user/profiles/grazie").status)
        // Restores user's choice for later tests.
        host.call("user", "POST", "users/me/profiles/grazie", """{"enableSpellChecker": true}""")
        val tokens = settings { remainingTokens to tokensPerCycle }
        // With a token configured, as in TestHost.start(), hasMoreTokens stays true even with zero
        // remaining and zero per cycle. The old values are restored afterwards.
        transactional { settings { remainingTokens = 0.0; tokensPerCycle = 0.0 } }
        assertTrue(host.call("user", "GET", "users/me/profiles/grazie").json!!["hasMoreTokens"].asBoolean())
        transactional { settings { remainingTokens = tokens.first; tokensPerCycle = tokens.second } }
    }

    @Test
    fun `the project switch is saved by admins and shown on issues while the flag is on`() {
        // Only admins may save the switch. helper is refused even reading it, while user can read
        // it below.
        assertEquals(403, host.call("user", "POST", "admin/projects/DEMO/plugins/grazie", """{"disabled": true}""").status)
        assertEquals(403, host.call("helper", "GET", "admin/projects/DEMO/plugins/grazie").status)
        host.call("admin", "POST", "admin/projects/DEMO/plugins/grazie", """{"disabled": true}""")
        assertTrue(host.call("user", "GET", "admin/projects/DEMO/plugins/grazie").json!!["disabled"].asBoolean())
        // The switch is stored in the disableGrazie extension property of the project named Demo.
        assertTrue(transactional { XdProject.all().toList().first { it.name == "Demo" }.disableGrazie })
        // The issue endpoint reports disabled only while the grazieSensitiveProjects property is
        // set, and only for the disabled DEMO project, not OPEN.
        assertFalse(host.call("user", "GET", "issues/DEMO-1/plugins/grazie").json!!["disabled"].asBoolean())
        System.setProperty("jetbrains.youtrack.feature.grazieSensitiveProjects", "true")
        try {
            assertTrue(host.call("user", "GET", "issues/DEMO-1/plugins/grazie").json!!["disabled"].asBoolean())
            assertFalse(host.call("user", "GET", "issues/OPEN-1/plugins/grazie").json!!["disabled"].asBoolean())
        } finally {
            // Both the property and the switch are reset so that other tests see the defaults.
            System.clearProperty("jetbrains.youtrack.feature.grazieSensitiveProjects")
            host.call("admin", "POST", "admin/projects/DEMO/plugins/grazie", """{"disabled": false}""")
        }
    }

    @Test
    fun `the project extension property is registered with the host's model`() {
        // disableGrazie must be listed among XdModel's type extensions for the host's model to
        // include it.
        assertTrue(XdModel.typeExtensions.contains(XdProject::disableGrazie))
    }
}
