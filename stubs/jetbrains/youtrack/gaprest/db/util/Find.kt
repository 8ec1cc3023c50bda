// Stand-in for the host's REST layer over the store: resolves an entity a request refers to by id.
package jetbrains.youtrack.gaprest.db.util

import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException
import jetbrains.exodus.entitystore.EntityStore
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase

fun <T : DatabaseEntity> T.find(): T = XodusDatabase.wrap(javaClass, EntityStore.byId(id) ?: throw NotFoundException())

fun <T : DatabaseEntity> T.findSecured(): T = find().also { if (!it.canAccess()) throw ForbiddenException() }
