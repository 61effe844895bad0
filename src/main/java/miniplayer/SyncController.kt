/*
 * A single-method contract, called to start a card's entry animation.
 */
package miniplayer

/**
 * A card that can slide itself in.
 */
interface SyncController {
    fun animateIn()
}
