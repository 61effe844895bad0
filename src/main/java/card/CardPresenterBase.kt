/*
 * Lets a card and its state find each other; the presenter is nullable before binding.
 */
package card

/**
 * A card on the overlay, bound to the state (its presenter, of type V) that shows it.
 */
interface CardPresenterBase<V> {
    fun getPresenter(): V?

    fun setPresenter(presenter: V?)
}
