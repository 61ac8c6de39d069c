// Stand-in for ExoPlayer's RtmpDataSourceFactory (extension-rtmp), which no served registry has and
// whose native RTMP client can't run here: a plain factory of the stand-in RtmpDataSource beside it,
// with the one member ExoPlayerActivityRtmp calls (the no-argument constructor).
package com.google.android.exoplayer2.ext.rtmp;

import com.google.android.exoplayer2.upstream.DataSource;

/** A {@link DataSource.Factory} of {@link RtmpDataSource}s. */
public final class RtmpDataSourceFactory implements DataSource.Factory {
    @Override
    public DataSource createDataSource() {
        return new RtmpDataSource();
    }
}
