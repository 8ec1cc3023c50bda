/*
 * Looks up the GrazieLocalTelemetry bean on every access, by its class simple name with the first
 * letter lowercased.
 */
@file:JvmName("GrazieLocalTelemetryKt")

package jetbrains.youtrack.grazie.telemetry

import java.util.Locale
import jetbrains.youtrack.spring.runtime.ServiceLocator

val grazieLocalTelemetry: GrazieLocalTelemetry
    get() {
        val name = GrazieLocalTelemetry::class.java.simpleName
        return ServiceLocator.getBean(name.take(1).lowercase(Locale.ROOT) + name.drop(1)) as GrazieLocalTelemetry
    }
