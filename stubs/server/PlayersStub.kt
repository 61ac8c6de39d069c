// The pinned players' addition to the stub server (see StubServer.kt): a playback session that is always
// live, so that a start command can name its stream, {stub}/hls/live-test/index.m3u8, without the catalog flow.
package stubs

object PlayersStub {
    const val SESSION = "live-test"
    const val STREAM_PATH = "/hls/$SESSION/index.m3u8"
}
