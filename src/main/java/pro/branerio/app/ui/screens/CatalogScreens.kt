/*
 * Renders two TV catalog screens, one of live channels and one of movies and series, on a shared
 * scaffold of header, spinner or error, and list. Each screen loads its list once on IO, then
 * moves focus to the first row once rows exist. A clicked row calls play, which fetches an HLS
 * address and opens PlayerActivity, while a busy marker disables every row until the call returns.
 * Series rows load their episodes on demand and list them under the expanded title.
 */
package pro.branerio.app.ui.screens

import android.content.Context
import android.content.Intent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pro.branerio.app.BuildConfig
import pro.branerio.app.data.ApiException
import pro.branerio.app.data.CatalogApi
import pro.branerio.app.data.ChannelItem
import pro.branerio.app.data.EpisodeItem
import pro.branerio.app.data.TitleItem
import pro.branerio.app.data.TokenStore
import com.dornelor.pro.PlayerActivity
import pro.branerio.app.ui.focus.tvFocusClickable
import pro.branerio.app.ui.theme.InatColors

/**
 * Channel list: loads channels once, focuses the first row and plays a channel on click, with one
 * playback request in flight at a time.
 */
@Composable
fun LiveCatalogScreen() {
    val context = LocalContext.current
    // remember keeps one CatalogApi and TokenStore across recompositions instead of building new
    // ones on each pass.
    val api = remember { CatalogApi(TokenStore(context)) }
    val scope = rememberCoroutineScope()
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var channels by remember { mutableStateOf<List<ChannelItem>>(emptyList()) }
    // While non-null every row is disabled, so a second click cannot start another playback
    // request before the first returns.
    var busyId by remember { mutableStateOf<Int?>(null) }

    // The Unit key runs this load once each time the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        loading = true
        error = null
        try {
            // On failure channels stays empty and the scaffold shows the error above the empty
            // list.
            channels = withContext(Dispatchers.IO) { api.channels() }
        } catch (t: Throwable) {
            // A Throwable with no message falls back to this fixed text so the scaffold still has
            // something to show.
            error = t.message ?: "kanal listesi alınamadı"
        }
        loading = false
    }

    val listFocus = remember { FocusRequester() }
    // Keyed on both values so it runs again when loading ends or the list changes; the 120 ms
    // delay gives the LazyColumn time to lay out the first row, and runCatching swallows the
    // exception requestFocus throws when no node carries the requester yet.
    LaunchedEffect(channels, loading) {
        if (!loading && channels.isNotEmpty()) {
            delay(120)
            runCatching { listFocus.requestFocus() }
        }
    }

    CatalogScaffold(
        title = "Canlı",
        subtitle = "api.catalog.example → imzalı HLS",
        loading = loading,
        error = error,
    ) {
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Rows are keyed by id; channels.first() is only reached while items has rows to draw,
            // so it never sees an empty list.
            items(channels, key = { it.id }) { c ->
                CatalogRow(
                    modifier = if (c.id == channels.first().id) Modifier.focusRequester(listFocus) else Modifier,
                    title = c.name,
                    subtitle = c.category,
                    enabled = busyId == null,
                    onClick = {
                        busyId = c.id
                        error = null
                        scope.launch {
                            // play suspends until the player is started or an error is passed
                            // back, and busyId is cleared in both cases, enabling the rows again.
                            play(context, api, "live", c.id) { error = it }
                            busyId = null
                        }
                    },
                )
            }
        }
    }
}

/**
 * Movie and series list: movies play on click, other titles expand to show their episodes, and
 * episodes play on click.
 */
@Composable
fun VodCatalogScreen() {
    val context = LocalContext.current
    val api = remember { CatalogApi(TokenStore(context)) }
    val scope = rememberCoroutineScope()
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var titles by remember { mutableStateOf<List<TitleItem>>(emptyList()) }
    // Only one title is expanded at a time; clicking another title replaces it rather than adding
    // to it.
    var expandedId by remember { mutableStateOf<Int?>(null) }
    var episodes by remember { mutableStateOf<List<EpisodeItem>>(emptyList()) }
    // Set to "m" or "e" plus the id while playback is requested; rows read only whether it is
    // null.
    var busyKey by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        loading = true
        error = null
        try {
            // On failure titles stays empty and the scaffold shows the error above the empty list.
            titles = withContext(Dispatchers.IO) { api.titles() }
        } catch (t: Throwable) {
            error = t.message ?: "başlık listesi alınamadı"
        }
        loading = false
    }

    val listFocus = remember { FocusRequester() }
    LaunchedEffect(titles, loading) {
        if (!loading && titles.isNotEmpty()) {
            delay(120)
            runCatching { listFocus.requestFocus() }
        }
    }

    CatalogScaffold(
        title = "Film / Dizi",
        subtitle = "Free bölüm / film NEED_AD",
        loading = loading,
        error = error,
    ) {
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            items(titles, key = { it.id }) { t ->
                val expanded = expandedId == t.id
                CatalogRow(
                    modifier = if (t.id == titles.first().id) Modifier.focusRequester(listFocus) else Modifier,
                    title = t.title,
                    subtitle = "${t.type}${if (t.year != null) " · ${t.year}" else ""}",
                    enabled = busyKey == null,
                    onClick = {
                        if (t.type == "movie") {
                            busyKey = "m${t.id}"
                            error = null
                            scope.launch {
                                play(context, api, "movie", t.id) { error = it }
                                busyKey = null
                            }
                        } else {
                            // Loading episodes does not set busyKey, so rows stay clickable while
                            // the request runs.
                            error = null
                            scope.launch {
                                expandedId = t.id
                                // expandedId is set before the request, and episodes still holds
                                // the previous list until it returns; the list of a series that is
                                // no longer the expanded one is dropped.
                                try {
                                    val list = withContext(Dispatchers.IO) { api.episodes(t.id) }
                                    if (expandedId == t.id) episodes = list
                                } catch (e: Throwable) {
                                    error = e.message ?: "bölüm listesi alınamadı"
                                }
                            }
                        }
                    },
                )
                // Episodes render only for type "series", so a title of some other non-movie type
                // sets expandedId but lists nothing; they sit inside the title's item and scroll
                // with it.
                if (expanded && t.type == "series") {
                    episodes.forEach { ep ->
                        CatalogRow(
                            title = "  S${ep.season}E${ep.episode} ${ep.title}",
                            subtitle = ep.tier.uppercase(),
                            enabled = busyKey == null,
                            onClick = {
                                busyKey = "e${ep.id}"
                                error = null
                                scope.launch {
                                    play(context, api, "episode", ep.id) { error = it }
                                    busyKey = null
                                }
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shared frame: a fixed app label, the screen title and subtitle, then either a centred spinner or
 * the optional error followed by the content.
 */
@Composable
private fun CatalogScaffold(
    title: String,
    subtitle: String,
    loading: Boolean,
    error: String?,
    content: @Composable () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        Column(Modifier.padding(16.dp)) {
            Text("İnat TV Pro", style = MaterialTheme.typography.labelLarge, color = InatColors.AccentPrimary)
            Text(title, style = MaterialTheme.typography.headlineSmall)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = InatColors.TextSecondary)
        }
        when {
            // Loading takes priority; an error shows above the content, which stays usable.
            loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            else -> {
                error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(24.dp)) }
                content()
            }
        }
    }
}

/**
 * A full-width two-line row; the caller's modifier comes first in the chain so a focusRequester
 * attaches ahead of tvFocusClickable, and the padding added after it falls inside the focus and
 * click area.
 */
@Composable
private fun CatalogRow(
    title: String,
    subtitle: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .tvFocusClickable(enabled, onClick)
            .padding(horizontal = 8.dp, vertical = 12.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Text(subtitle, style = MaterialTheme.typography.bodySmall, color = InatColors.TextSecondary)
    }
}

/**
 * Requests the HLS address on IO, then starts PlayerActivity back on the caller's dispatcher;
 * failures go to onError instead of being thrown.
 */
private suspend fun play(
    context: Context,
    api: CatalogApi,
    contentType: String,
    contentId: Int,
    onError: (String) -> Unit,
) {
    try {
        val hls = withContext(Dispatchers.IO) {
            try {
                api.playbackHls(contentType, contentId)
            } catch (e: ApiException) {
                // A movie that needs an ad is unlocked first, then requested again.
                if (e.code == "NEED_AD" && contentType == "movie") {
                    // Only one unlock and retry is made; if the second request fails its exception
                    // reaches the outer catch, and an episode that needs an ad reports NEED_AD
                    // directly.
                    api.unlockMovieMock(contentId)
                    api.playbackHls(contentType, contentId)
                } else {
                    throw e
                }
            }
        }
        context.startActivity(
            Intent(context, PlayerActivity::class.java).putExtra("hls_url", hls)
                // The player sends these two as its X-Requested-With and Referer headers.
                .putExtra("istekYap", BuildConfig.APPLICATION_ID).putExtra("referer", BuildConfig.API_BASE_URL),
        )
    } catch (e: ApiException) {
        // An ApiException with code NEED_AD and message "x" is reported as "NEED_AD: x".
        onError("${e.code}: ${e.message}")
    } catch (e: Exception) {
        // Other exceptions report their message, or this fixed text when it is null.
        onError(e.message ?: "oynatma hatası")
    }
}
