// Stand-in for the host's shared JSON mapper.
package jetbrains.youtrack.misc.integration

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.datatype.joda.JodaModule

val objectMapper: ObjectMapper = ObjectMapper().registerModule(JodaModule()).disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
