// Stand-in for the host's core: the store container, units of work and the bean container.
package jetbrains.youtrack.core

import java.util.concurrent.locks.ReentrantLock
import jetbrains.exodus.entitystore.EntityStore
import jetbrains.exodus.entitystore.UnitOfWork
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

object TransientStoreContainer

private val storeLock = ReentrantLock()

/** Runs one unit of work; when it ends, listeners of each changed entity get its old and current state. */
fun <T> transactional(block: () -> T): T {
    if (UnitOfWork.current != null) return block()
    storeLock.lock()
    val unitOfWork = UnitOfWork.begin()
    try {
        return block().also { unitOfWork.notifyListeners() }
    } finally {
        UnitOfWork.end()
        storeLock.unlock()
    }
}

/** Tells the listeners what the unit of work changed so far; what they change in turn is not told again. */
fun UnitOfWork.notifyListeners() {
    val changed = changes.toList()
    for ((id, old) in changed) {
        val entity = EntityStore.byId(id) ?: continue
        val current = XdEntityType.wrap(entity) ?: continue
        val previous = XdEntityType.wrap(entity.snapshot(old))!!
        @Suppress("UNCHECKED_CAST")
        (ServiceLocator.getBeans(SelfRegisteredXdListener::class.java) as Collection<SelfRegisteredXdListener<XdEntity>>)
            .filter { it.entityClass.isInstance(current) }
            .forEach { it.updatedSync(previous, current) }
    }
    changed.forEach { changes.remove(it.first) }
}

fun <T> withBeanContainer(container: Any?, block: () -> T): T = block()
