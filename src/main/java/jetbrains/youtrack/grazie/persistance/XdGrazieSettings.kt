/*
 * Defines the single persisted Grazie settings entity. It holds the enabled and spellchecker
 * flags, user and group links, the token quota with its refill time, and the service URL. The
 * singleton starts with a full 100,000-token cycle ending seven days out. applyQuota later
 * overwrites these values from a fetched quota. The change and enabled helpers are what the
 * settings listener checks before refreshing.
 */
package jetbrains.youtrack.grazie.persistance

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.grazie.client.GrazieQuota
import jetbrains.youtrack.grazie.client.QuotaRefillData
import kotlinx.dnq.XdEntity
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdDoubleProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.singleton.XdSingletonEntityType
import kotlinx.dnq.util.hasChanges
import org.joda.time.DateTime

class XdGrazieSettings(entity: Entity) : XdEntity(entity) {
    companion object : XdSingletonEntityType<XdGrazieSettings>("GrazieSettings", TransientStoreContainer) {
        override fun XdGrazieSettings.initSingleton() {
            remainingTokens = 100_000.0
            tokensPerCycle = 100_000.0
            // Stored as epoch milliseconds, the same unit applyQuota copies from the refill data.
            cycleRestart = DateTime.now().plusDays(7).millis
            enableSpellChecker = ConfigurationUtil.isYoutrackHosted()
        }
    }

    var enabled by xdBooleanProp()
    /**
     * CLEAR removes the link when the target group or user is deleted.
     */
    val permittedGroup by xdLink0_N(XdUserGroup, onTargetDelete = OnDeletePolicy.CLEAR)
    val permittedUser by xdLink0_N(XdUser, onTargetDelete = OnDeletePolicy.CLEAR)
    var remainingTokens by xdDoubleProp()
    var tokensPerCycle by xdDoubleProp()
    var cycleRestart by xdLongProp()
    var enableSpellChecker by xdBooleanProp()
    var spellCheckWasDisabled by xdBooleanProp()
    var excludedIssueTypes by xdStringProp()
    var url: String? by xdStringProp()

    override fun constructor() {
        super.constructor()
        // Each newly constructed entity gets this URL as its default value.
        url = "https://api.jetbrains.ai"
    }

    fun applyQuota(quota: GrazieQuota, quotaRefill: QuotaRefillData?) {
        tokensPerCycle = quota.maximum.amount
        // Remaining is maximum minus used, e.g. a maximum of 100,000 with 30,000 used gives
        // 70,000.
        remainingTokens = quota.maximum.amount - quota.current.amount
        // Without refill data or a next time, the previous cycleRestart is kept.
        quotaRefill?.next?.let { cycleRestart = it }
    }

    fun isEnableClientChanged(): Boolean = this hasChanges XdGrazieSettings::enabled ||
            this hasChanges XdGrazieSettings::enableSpellChecker

    fun isClientEnabled() = enabled || enableSpellChecker
}
