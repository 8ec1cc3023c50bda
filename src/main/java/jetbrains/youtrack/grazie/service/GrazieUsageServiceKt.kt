/*
 * Looks up the GrazieUsageService bean on every access, by its class simple name with the first
 * letter lowercased.
 */
@file:JvmName("GrazieUsageServiceKt")

package jetbrains.youtrack.grazie.service

import java.util.Locale
import jetbrains.youtrack.spring.runtime.ServiceLocator

val grazieUsageService: GrazieUsageService
    get() {
        val name = GrazieUsageService::class.java.simpleName
        return ServiceLocator.getBean(name.take(1).lowercase(Locale.ROOT) + name.drop(1)) as GrazieUsageService
    }
