package pro.branerio.app.data

data class EpisodeItem(
    val id: Int,
    val number: Int,
    val name: String,
    val free: Boolean,
)
