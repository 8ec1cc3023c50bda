/*
 * Runs as a one-time refactoring that switches on the Grazie spell checker setting, but only on
 * hosted instances.
 */
package jetbrains.youtrack.grazie.refactoring

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.youtrack.grazie.persistance.XdGrazieSettings
import jetbrains.youtrack.refactoring.XdRefactoring

class RefactoringEnableGrammarCorrectionForAllCloudInstances : XdRefactoring() {
    override fun apply() {
        if (ConfigurationUtil.isYoutrackHosted()) {
            XdGrazieSettings.get().enableSpellChecker = true
        }

        // This is reached for self-hosted instances too, whose setting stays as it was.
        markApplied()
    }
}
