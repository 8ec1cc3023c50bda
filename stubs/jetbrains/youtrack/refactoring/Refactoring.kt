// Stand-in for the host's start-up refactorings: each runs once and is recorded as applied.
package jetbrains.youtrack.refactoring

import jetbrains.exodus.entitystore.EntityStore

abstract class XdRefactoring {
    abstract fun apply()

    val isApplied get() = EntityStore.ofType("AppliedRefactoring").any { it.getProperty("name") == javaClass.name }

    fun markApplied() = EntityStore.create("AppliedRefactoring").setProperty("name", javaClass.name)
}

abstract class RefactoringList {
    var refactorings: List<XdRefactoring> = emptyList()
}
