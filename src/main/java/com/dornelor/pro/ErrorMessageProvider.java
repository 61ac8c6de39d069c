package com.dornelor.pro;

/**
 * The player's error message provider, the type that ExoPlayer's PlayerView takes.
 */
public interface ErrorMessageProvider<T extends Throwable>
    extends com.google.android.exoplayer2.util.ErrorMessageProvider<T> {}
