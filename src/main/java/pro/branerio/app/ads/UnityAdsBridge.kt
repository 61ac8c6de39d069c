package pro.branerio.app.ads

/**
 * Unity Ads отключён: showRewarded сразу вызывает onUiComplete(false).
 */
object UnityAdsBridge {

    fun isSupported(): Boolean = false

    fun showRewarded(
        placement: String,
        rewardAttemptId: String,
        onUiComplete: (completion: Boolean) -> Unit,
    ) {
        // Runs synchronously on the caller's thread, always reporting no completion.
        onUiComplete(false)
    }
}
