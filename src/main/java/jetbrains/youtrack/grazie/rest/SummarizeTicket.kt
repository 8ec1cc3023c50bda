/*
 * Another ticket AI command type, with every member inherited from TicketAiCommand.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
class SummarizeTicket : TicketAiCommand()
