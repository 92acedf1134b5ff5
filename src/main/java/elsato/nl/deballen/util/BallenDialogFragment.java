/*
 * Shows a simple dialog built from string, image and button resource ids. Callers set the ids
 * through the setters before the dialog is shown. onCreate picks a title-less style with the app
 * dialog theme, and onCreateView inflates the layout, fills it from the ids and makes the button
 * dismiss the dialog. The ids live only in fields, so an instance recreated through the empty
 * constructor falls back to the defaults.
 */
package elsato.nl.deballen.util;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import elsato.nl.deballen.R;

public class BallenDialogFragment extends DialogFragment {
    private int captionResourceId = R.string.defaultDialogCaption;
    private int titleResourceId = R.string.defaultTitleCaption;
    private int textResourceId = R.string.defaultDialogMessageText;
    private int dismissButtonTextResourceId = R.string.defaultDismissButtonCaption;
    /**
     * 0 means no image; the layout's image view then stays as inflated.
     */
    private int imgResourceId;

    public void setCaptionResourceId(int captionResourceId) {
        this.captionResourceId = captionResourceId;
    }

    public void setTitleResourceId(int titleResourceId) {
        this.titleResourceId = titleResourceId;
    }

    public void setDismissButtonTextResourceId(int dismissButtonTextResourceId) {
        this.dismissButtonTextResourceId = dismissButtonTextResourceId;
    }

    public void setImgResourceId(int imgResourceId) {
        this.imgResourceId = imgResourceId;
    }

    public void setTextResourceId(int textResourceId) {
        this.textResourceId = textResourceId;
    }

    public BallenDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, which is why this runs in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog, container,
                false);

        getDialog().setTitle(captionResourceId);

        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText(titleResourceId);

        TextView t = (TextView) rootView.findViewById(R.id.text);
        t.setText(textResourceId);

        // Skipping the image when the id is 0 avoids loading a resource with an invalid id.
        if (imgResourceId != 0) {
            ImageView img = (ImageView) rootView.findViewById(R.id.dlgImage);
            img.setImageResource(imgResourceId);
        }

        Button dismiss = (Button) rootView.findViewById(R.id.dismiss);
        dismiss.setText(dismissButtonTextResourceId);

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog and removes this fragment.
                dismiss();
            }
        });

        return rootView;
    }
}
