/*
 * The kinds of home flow; casting is the only one.
 */
package tv.belsario.homeos.flows

enum class HomeFlowType {
    CAST,
}
