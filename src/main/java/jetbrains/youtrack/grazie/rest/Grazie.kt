/*
 * Singleton REST entity that groups the Grazie sub-resources. Config and billing are two views
 * wrapped over the same stored settings entity, and chat is served through a Spring-managed
 * resource factory.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.gap.resource.components.impl.delegate.SingleValueResourceFactory
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.util.SingletonEntity
import jetbrains.youtrack.grazie.persistance.XdGrazieSettings
import jetbrains.youtrack.spring.runtime.ServiceLocator

open class Grazie : SingletonEntity() {
    /**
     * Open to every caller; restrictions sit on sub-entities, as GrazieBilling checks
     * ADMIN_READ_APP.
     */
    override fun isAccessible(): Boolean = true

    open val config: GrazieConfig by readOnlyDelegate(SingleValueResourceFactory()) {
        XodusDatabase.wrap(GrazieConfig::class.java, XdGrazieSettings.get().entity)
    }

    // The factory bean is looked up by its simple class name with a lower-cased first letter
    open val chat: ChatEntity by readOnlyDelegate {
        // The lookup runs in the property initializer, so it happens whenever a Grazie instance is
        // constructed; here the name resolves to chatResourceFactory.
        ChatEntity()
    }.resource(ServiceLocator.getBean(ChatResourceFactory::class.java.simpleName.let { name ->
        name.take(1).lowercase() + name.drop(1)
    }) as ChatResourceFactory)

    /**
     * Wraps the same settings entity as config, exposing only its billing fields.
     */
    open val billing: GrazieBilling by readOnlyDelegate {
        XodusDatabase.wrap(GrazieBilling::class.java, XdGrazieSettings.get().entity)
    }.resource(SingleValueResourceFactory())
}
