// Stand-in for the host's article entity.
package jetbrains.youtrack.core.persistent.article

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdStringProp

class XdBaseArticle(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdBaseArticle>("Article")

    var summary by xdStringProp()
    var description by xdStringProp()
    val project by xdLink1(XdProject)
}
