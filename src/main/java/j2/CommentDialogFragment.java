package j2;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dornelor.pro.R;

/**
 * The report/comment dialog of a post (arguments "postId" and "postType"): a text field and a send button. No file
 * names the API method that takes a comment, so the dialog hands the text to its host as the fragment result
 * {@link #RESULT_KEY} (postId, postType, comment) and sends nothing itself.
 */
public class CommentDialogFragment extends DialogFragment {
    public static final String RESULT_KEY = "comment";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        EditText field = new EditText(requireContext());
        field.setHint(R.string.comment_hint);
        field.setMinLines(3);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.comment_title)
                .setView(field)
                .setPositiveButton(R.string.comment_send, (dialog, which) -> {
                    String text = field.getText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        Bundle result = new Bundle();
                        result.putString("postId", args.getString("postId"));
                        result.putString("postType", args.getString("postType"));
                        result.putString(RESULT_KEY, text);
                        getParentFragmentManager().setFragmentResult(RESULT_KEY, result);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
