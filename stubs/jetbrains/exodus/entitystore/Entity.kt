// Stand-in for the host's entity store (jetbrains.exodus): in-memory entities with properties and
// links, and the unit of work that records what it changed.
package jetbrains.exodus.entitystore

class Entity(val type: String, val id: String) {
    private val properties = HashMap<String, Any?>()
    private val links = HashMap<String, Set<Entity>>()

    @Synchronized
    fun getProperty(name: String): Any? = properties[name]

    @Synchronized
    fun setProperty(name: String, value: Any?) {
        // Writes take effect at once for every thread, and nothing here can roll them back, unlike
        // Xodus, where changes stay inside their transaction until it commits.
        UnitOfWork.current?.record(this, name, properties[name])
        properties[name] = value
    }

    @Synchronized
    fun getLinks(name: String): Set<Entity> = links[name] ?: emptySet()

    @Synchronized
    fun setLinks(name: String, targets: Collection<Entity>) {
        UnitOfWork.current?.record(this, name, getLinks(name))
        links[name] = LinkedHashSet(targets)
    }

    @Synchronized
    fun snapshot(old: Map<String, Any?>) = Entity(type, id).also { copy ->
        copy.properties.putAll(properties)
        copy.links.putAll(links)
        @Suppress("UNCHECKED_CAST")
        old.forEach { (name, value) -> if (value is Set<*>) copy.links[name] = value as Set<Entity> else copy.properties[name] = value }
    }
}

object EntityStore {
    private val entities = LinkedHashMap<String, Entity>()
    private var sequence = 0

    @Synchronized
    fun create(type: String, id: String? = null): Entity = Entity(type, id ?: "$type-${++sequence}").also { entities[it.id] = it }

    @Synchronized
    fun byId(id: String): Entity? = entities[id]

    @Synchronized
    fun ofType(type: String): List<Entity> = entities.values.filter { it.type == type }

    @Synchronized
    fun clear() = entities.clear()
}

class UnitOfWork {
    /** Old values by entity id, then by property or link name. */
    val changes = LinkedHashMap<String, MutableMap<String, Any?>>()

    @Synchronized
    fun record(entity: Entity, name: String, old: Any?) {
        val entityChanges = changes.getOrPut(entity.id) { HashMap() }
        if (!entityChanges.containsKey(name)) entityChanges[name] = old
    }

    @Synchronized
    fun hasChanges(id: String, name: String): Boolean {
        val entityChanges = changes[id] ?: return false
        if (!entityChanges.containsKey(name)) return false
        val entity = EntityStore.byId(id) ?: return true
        val old = entityChanges[name]
        return old != (if (old is Set<*>) entity.getLinks(name) else entity.getProperty(name))
    }

    companion object {
        private val local = ThreadLocal<UnitOfWork?>()
        val current: UnitOfWork? get() = local.get()
        fun begin() = UnitOfWork().also { local.set(it) }
        fun end() = local.remove()
    }
}
