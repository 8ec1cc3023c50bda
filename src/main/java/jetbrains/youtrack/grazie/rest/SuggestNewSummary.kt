/*
 * Ticket AI command type declaring nothing beyond what TicketAiCommand provides.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
class SuggestNewSummary : TicketAiCommand()
