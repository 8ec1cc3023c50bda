/*
 * Exposes the stored Grazie settings entity as a REST resource whose fields are read and written
 * through delegates. Reading needs the admin-read app permission, and updating needs admin-update.
 * Visibility is derived from the entity's permitted users and groups. updateFrom copies the
 * editable properties from an incoming config and records when the spell checker is switched off.
 */
package jetbrains.youtrack.grazie.rest

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.main.ChildResourceFactory
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.visibility.LimitedVisibility
import jetbrains.charisma.persistent.visibility.UnlimitedVisibility
import jetbrains.charisma.persistent.visibility.Visibility
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.grazie.persistance.XdGrazieSettings
import kotlin.reflect.KProperty
import kotlinx.dnq.query.isEmpty

class GrazieConfig : DatabaseEntity() {
    override val xdEntity: XdGrazieSettings by entityDelegate()

    protected override fun isAccessible() =
        security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)

    override fun canUpdate() =
        security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)

    var visibility: Visibility? by nullableDelegate {
        object : LinkDelegate<GrazieConfig, Visibility>(LinkMetaData(resourceFactory = ChildResourceFactory())) {
            // No permitted users or groups means the setting is visible to everyone
            override fun getValue(thisRef: GrazieConfig, property: KProperty<*>): Visibility? {
                return if (thisRef.xdEntity.permittedGroup.isEmpty && thisRef.xdEntity.permittedUser.isEmpty) {
                    UnlimitedVisibility()
                } else {
                    wrap(thisRef)
                }
            }

            /**
             * Both null and unlimited visibility clear the permitted users and groups, which
             * getValue then reads back as unlimited. A limited value is copied into the wrapped
             * link view.
             */
            override fun setValue(thisRef: GrazieConfig, property: KProperty<*>, value: Visibility?) {
                when (value) {
                    null -> {
                        thisRef.xdEntity.permittedUser.clear()
                        thisRef.xdEntity.permittedGroup.clear()
                    }
                    is UnlimitedVisibility -> {
                        thisRef.xdEntity.permittedUser.clear()
                        thisRef.xdEntity.permittedGroup.clear()
                    }
                    is LimitedVisibility -> wrap(thisRef).updateFrom(value)
                }
            }

            /**
             * Wraps this entity's permittedUser and permittedGroup links as a LimitedVisibility,
             * used both to return a restricted setting and to update it.
             */
            private fun wrap(thisRef: GrazieConfig) = XodusDatabase.wrap(LimitedVisibility::class, thisRef.entity,
                "permittedUser",
                "permittedGroup",
                emptyList<Any>(),
                null) as LimitedVisibility
        }
    }

    /**
     * The getter is ignored by Jackson, so the token is left out of serialized responses.
     */
    @get:JsonIgnore
    var token: String? by string()

    /**
     * Plain on/off switch, copied from incoming configs by updateFrom.
     */
    var enabled: Boolean by boolean()

    var excludedIssueTypes: String? by string()

    var enableSpellChecker by boolean()

    /**
     * Only visibility, enabled, enableSpellChecker and excludedIssueTypes are copied, in that
     * order. The token is never changed here.
     */
    override fun updateFrom(that: Entity) {
        that as GrazieConfig
        apply(that, GrazieConfig::visibility)
        apply(that, GrazieConfig::enabled)
        apply(that, GrazieConfig::enableSpellChecker)
        apply(that, GrazieConfig::excludedIssueTypes)

        // The flag is set only when the incoming data actually carries enableSpellChecker and it
        // is false. Turning the checker back on leaves the flag as it was.
        if (that.provides(GrazieConfig::enableSpellChecker) && !that.enableSpellChecker) {
            this.xdEntity.spellCheckWasDisabled = true
        }
    }
}
