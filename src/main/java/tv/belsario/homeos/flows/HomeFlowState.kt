/*
 * Tells a home flow whether to begin fresh or with HomeFlowOptions.device selected.
 */
package tv.belsario.homeos.flows

/**
 * Where a home flow begins: at its start, or with a given device selected.
 */
enum class HomeFlowState {
    START,
    SELECT_DEVICE,
}
