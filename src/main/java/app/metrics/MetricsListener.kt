/*
 * Receives metrics properties through a single send callback.
 */
package app.metrics

import tv.belsario.metrics.MetricsProperties

interface MetricsListener {
    fun send(properties: MetricsProperties)
}
