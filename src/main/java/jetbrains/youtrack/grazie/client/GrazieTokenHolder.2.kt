package jetbrains.youtrack.grazie.client

import java.util.Locale

import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Bean name is the simple class name with its first letter lowercased, e.g. "grazieTokenHolder";
 * Locale.ROOT keeps that independent of the default locale.
 */
fun getGrazieTokenHolder() = ServiceLocator.getBean(GrazieTokenHolder::class.java.simpleName.take(1).toLowerCase(Locale.ROOT) + GrazieTokenHolder::class.java.simpleName.drop(1)) as GrazieTokenHolder
