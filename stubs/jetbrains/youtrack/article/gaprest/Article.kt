// Stand-in for the host's REST article entity.
package jetbrains.youtrack.article.gaprest

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.core.persistent.article.XdBaseArticle
import jetbrains.youtrack.gaprest.db.DatabaseEntity

class Article : DatabaseEntity() {
    override val xdEntity: XdBaseArticle by entityDelegate()
}
