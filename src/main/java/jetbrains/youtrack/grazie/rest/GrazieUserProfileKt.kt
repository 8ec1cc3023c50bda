/*
 * Top-level helpers that look up the profile service bean and refuse users whose Grazie profile is
 * disabled.
 */
@file:JvmName("GrazieUserProfileKt")

package jetbrains.youtrack.grazie.rest

import java.util.Locale

import javax.ws.rs.ForbiddenException

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * The bean name is the simple class name with its first letter lowercased, giving
 * "grazieUserProfileService".
 */
fun getGrazieUserProfileService(): GrazieUserProfileService =
        GrazieUserProfileService::class.java.simpleName.let { name ->
            ServiceLocator.getBean(name.take(1).lowercase(Locale.ROOT) + name.drop(1))
        } as GrazieUserProfileService

fun XdUser.assertGrazieAccessible() {
    // Throws ForbiddenException, an HTTP 403, when the profile is disabled.
    if (!getGrazieUserProfileService().getProfile(this).enabled) {
        throw ForbiddenException()
    }
}
