/*
 * Declares a persisted record of one Grazie usage event, with a required request id, command and
 * timestamp, plus a boolean applied flag that is optional.
 */
package jetbrains.youtrack.grazie.persistance

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdRequiredDateTimeProp
import kotlinx.dnq.xdRequiredStringProp

class XdGrazieUsageEvent(entity: Entity) : XdEntity(entity) {
    /**
     * The entity type is named GrazieUsageEvent and is registered with TransientStoreContainer.
     */
    companion object : XdNaturalEntityType<XdGrazieUsageEvent>("GrazieUsageEvent", TransientStoreContainer)

    var requestId by xdRequiredStringProp()
    var applied by xdBooleanProp()
    var command by xdRequiredStringProp()
    var date by xdRequiredDateTimeProp()
}
