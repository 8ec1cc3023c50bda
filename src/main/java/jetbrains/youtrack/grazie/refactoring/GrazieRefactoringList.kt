/*
 * After Spring constructs the bean, it replaces the refactoring list with a single Grazie entry
 * that enables grammar correction.
 */
package jetbrains.youtrack.grazie.refactoring

import javax.annotation.PostConstruct

import jetbrains.youtrack.refactoring.RefactoringList

import org.springframework.stereotype.Component

@Component
class GrazieRefactoringList : RefactoringList() {
    @PostConstruct
    fun setup() {
        refactorings = listOf(RefactoringEnableGrammarCorrectionForAllCloudInstances())
    }
}
