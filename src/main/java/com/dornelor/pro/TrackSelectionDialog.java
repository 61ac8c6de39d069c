/*
 * Builds a track chooser for the stream a DefaultTrackSelector is mapping, and writes the user's
 * choice back as selector parameters. A caller checks willHaveContent (or canShow) first, then
 * makes the fragment with createForTrackSelector (or create), which sets the selector and dismiss
 * listener that onCreateDialog and onDismiss rely on. renderers picks the renderer indices to
 * show. onCreateDialog makes one TrackSelectionView per index in that order, and the OK handler
 * walks both lists together to rebuild overrides and disabled flags; cancel leaves the parameters
 * as they were.
 */
package com.dornelor.pro;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.ui.TrackSelectionView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user pick the video, audio and text tracks of the playing stream.
 */
public final class TrackSelectionDialog extends AppCompatDialogFragment {
    /**
     * The selector whose current mapping the dialog shows and whose parameters the OK button
     * replaces.
     */
    private DefaultTrackSelector trackSelector;
    private DialogInterface.OnDismissListener onDismissListener;

    /** True when the stream has a video, audio or text renderer with tracks to choose from. */
    public static boolean willHaveContent(DefaultTrackSelector trackSelector) {
        // A null selector, or no mapped track info yet (renderers turns null into an empty list),
        // counts as nothing to show.
        return trackSelector != null && !renderers(trackSelector.getCurrentMappedTrackInfo()).isEmpty();
    }

    public static TrackSelectionDialog createForTrackSelector(
        DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    /** pro/PlayerActivity5's name for {@link #willHaveContent}. */
    public static boolean canShow(DefaultTrackSelector trackSelector) {
        return willHaveContent(trackSelector);
    }

    /** pro/PlayerActivity5's name for {@link #createForTrackSelector}. */
    public static TrackSelectionDialog create(
        DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
        return createForTrackSelector(trackSelector, onDismissListener);
    }

    /**
     * Returns, in renderer order, the indices of video, audio and text renderers with at least one
     * track group. Example: renderers video (2 groups), audio (1), text (0), metadata (1) give [0,
     * 1].
     */
    private static List<Integer> renderers(MappedTrackInfo info) {
        if (info == null) {
            return Collections.emptyList();
        }
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < info.getRendererCount(); i++) {
            int type = info.getRendererType(i);
            boolean selectable = type == C.TRACK_TYPE_VIDEO || type == C.TRACK_TYPE_AUDIO || type == C.TRACK_TYPE_TEXT;
            if (selectable && info.getTrackGroups(i).length > 0) {
                indices.add(i);
            }
        }
        return indices;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The mapping is read once and the OK handler reuses this info, so the groups it writes
        // back belong to the mapping the user saw.
        MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        List<TrackSelectionView> views = new ArrayList<>();
        List<Integer> rendererIndices = renderers(info);
        // Each view starts from the current parameters: the renderer's disabled flag, plus at most
        // one override passed as an empty or single-item list.
        for (int rendererIndex : rendererIndices) {
            TrackGroupArray groups = info.getTrackGroups(rendererIndex);
            DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(rendererIndex, groups);
            TrackSelectionView view = new TrackSelectionView(requireContext());
            view.init(info, rendererIndex, parameters.getRendererDisabled(rendererIndex),
                override == null ? Collections.emptyList() : Collections.singletonList(override), null, null);
            views.add(view);
            list.addView(view);
        }
        // The views go into a vertical list inside a ScrollView, so long track lists still fit the
        // dialog.
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(list);
        return new AlertDialog.Builder(requireContext())
            .setTitle(R.string.track_selection_title)
            .setView(scroll)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
                // views and rendererIndices were filled in step, so entry i of one matches entry i
                // of the other.
                for (int i = 0; i < views.size(); i++) {
                    int rendererIndex = rendererIndices.get(i);
                    TrackSelectionView view = views.get(i);
                    // Clearing first drops this renderer's earlier override, so an empty choice
                    // returns it to automatic selection; only the view's first override is kept.
                    builder.clearSelectionOverrides(rendererIndex).setRendererDisabled(rendererIndex, view.getIsDisabled());
                    if (!view.getOverrides().isEmpty()) {
                        builder.setSelectionOverride(rendererIndex, info.getTrackGroups(rendererIndex), view.getOverrides().get(0));
                    }
                }
                // Passing the builder applies every renderer's changes in one step.
                trackSelector.setParameters(builder);
            })
            .setNegativeButton(android.R.string.cancel, null)
            .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwards the dismiss, after the fragment's own handling, to the listener given at
        // creation.
        onDismissListener.onDismiss(dialog);
    }
}
