// Stand-in for the host's entity listener: told of each unit of work that changed an entity of its type.
package jetbrains.youtrack.core.persistent

import java.lang.reflect.ParameterizedType
import kotlinx.dnq.XdEntity

abstract class SelfRegisteredXdListener<T : XdEntity> {
    val entityClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>

    open fun updatedSync(old: T, current: T) {}
}
