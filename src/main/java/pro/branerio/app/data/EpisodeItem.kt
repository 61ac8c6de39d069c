/*
 * Holds one episode entry, including the tier derived for its playback access.
 */
package pro.branerio.app.data

data class EpisodeItem(
    val id: Int,
    val season: Int,
    val episode: Int,
    val title: String,
    val tier: String,
)
