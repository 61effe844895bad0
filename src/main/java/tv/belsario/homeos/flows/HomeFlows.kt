/*
 * A contract for starting a home flow of a given type, at a given state, with its options.
 */
package tv.belsario.homeos.flows

/**
 * The flows that the home OS starts in the SDK.
 */
abstract class HomeFlows {
    abstract fun startFlow(type: HomeFlowType, state: HomeFlowState, options: HomeFlowOptions)
}
