/*
 * Base for AI commands that act on one issue, exposed as ticket through delegate().
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
abstract class TicketAiCommand : AICommand() {
    open val ticket: Issue by delegate()
}
