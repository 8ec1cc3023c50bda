// Stand-in for the host's article comment entity.
package jetbrains.youtrack.article.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.article.XdBaseArticle
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdStringProp

class XdBaseArticleComment(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdBaseArticleComment>("ArticleComment")

    var text by xdStringProp()
    val article by xdLink1(XdBaseArticle)
    val project get() = article.project
}
