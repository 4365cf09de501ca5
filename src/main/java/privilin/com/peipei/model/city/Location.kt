/*
 * Holds a latitude and longitude pair, such as a city's location.
 */
package privilin.com.peipei.model.city

data class Location(
        val lat: Double,
        val lng: Double
)
