/*
 * Adds a persisted boolean flag to projects, read as false when unset.
 */
package jetbrains.youtrack.grazie.persistance

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.xdBooleanProp

var XdProject.disableGrazie by xdBooleanProp()
