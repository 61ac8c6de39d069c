// The pinned players' addition to the stub server (see StubServer.kt): a playback session that is always
// live, so that a start command can name its stream, {stub}/hls/live-test/index.m3u8, without the catalog flow.
package stubs

object PlayersStub {
    const val SESSION = "live-test"
    const val STREAM_PATH = "/hls/$SESSION/index.m3u8"
}

/**
 * The ID3 tag that HLS asks of each packed-audio segment: a PRIV frame of
 * com.apple.streaming.transportStreamTimestamp with the segment's start in 90 kHz units. Without it the
 * player can't line up the second segment with the first and stops loading after the first.
 */
fun id3Timestamp(startUs: Long): ByteArray {
    val owner = "com.apple.streaming.transportStreamTimestamp".toByteArray(Charsets.ISO_8859_1)
    val ticks = startUs * 90 / 1000
    val data = owner + byteArrayOf(0) + ByteArray(8) { (ticks shr (56 - 8 * it)).toByte() }
    fun syncsafe(n: Int) = byteArrayOf((n shr 21 and 0x7F).toByte(), (n shr 14 and 0x7F).toByte(), (n shr 7 and 0x7F).toByte(), (n and 0x7F).toByte())
    val frame = "PRIV".toByteArray() + syncsafe(data.size) + byteArrayOf(0, 0) + data
    return "ID3".toByteArray() + byteArrayOf(4, 0, 0) + syncsafe(frame.size) + frame
}
