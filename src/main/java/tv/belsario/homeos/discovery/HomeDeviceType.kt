/*
 * Device kinds keyed by their config names. ofValue matches exactly and maps null or any unmatched
 * name, such as "WIFI", to UNKNOWN.
 */
package tv.belsario.homeos.discovery

/**
 * The kinds of home devices, by their config names.
 */
enum class HomeDeviceType(val configName: String) {
    WIFI("wifi"),
    WAN("wan"),
    PHONE("phone"),
    UNKNOWN("unknown");

    companion object {
        @JvmStatic
        fun ofValue(configName: String?): HomeDeviceType =
            values().firstOrNull { it.configName == configName } ?: UNKNOWN
    }
}
