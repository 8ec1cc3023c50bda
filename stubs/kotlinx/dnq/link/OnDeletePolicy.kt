// Stand-in for the host's persistence library (kotlinx.dnq): link delete policies.
package kotlinx.dnq.link

enum class OnDeletePolicy { CLEAR }
