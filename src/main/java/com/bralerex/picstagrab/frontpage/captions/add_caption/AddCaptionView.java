/*
 * A form for writing or editing one caption, with title and content fields. setCaption fills the
 * fields from a model, or clears them for null or the placeholder. The save button checks both
 * fields, writes through CaptionsManager and then calls the closer. Tapping the container hides
 * the keyboard, and focusing the content field slides the whole form up while it keeps focus.
 */
package com.bralerex.picstagrab.frontpage.captions.add_caption;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.frontpage.captions.manager.CaptionModel;
import com.bralerex.picstagrab.frontpage.captions.manager.CaptionsManager;
import com.bralerex.picstagrab.signals.TrackerSignal;
import com.bralerex.picstagrab.util.PicstagrabUtil;

public class AddCaptionView extends LinearLayout {

    /**
     * Called after a successful save so the host can remove this view.
     */
    public interface closeMe {
        void close();
    }
    private closeMe closer;
    @BindView(R.id.caption_title)
    EditText titleView;
    @BindView(R.id.caption_content)
    EditText captionContentView;
    @BindView(R.id.save_caption_button)
    View saveButton;
    @BindView(R.id.container)
    LinearLayout container;

    /**
     * Caption being edited; null or the placeholder means a new caption.
     */
    private CaptionModel model;

    public void setCloser(closeMe closer) {
        this.closer = closer;
    }

    public AddCaptionView(Context context) {
        super(context);
        init(context);
    }

    public AddCaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddCaptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        inflate(context, R.layout.add_caption_view, this);
        ButterKnife.bind(this);

        // Counts a screen view each time a form is built.
        TrackerSignal.trackScreen("Add caption");

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.d("CAPTION", "Saved");

                // Hides the keyboard from whichever field holds focus before the text is read.
                if (titleView.hasFocus()) {
                    PicstagrabUtil.hideKeyboard(titleView);
                } else  if (captionContentView.hasFocus()) {
                    PicstagrabUtil.hideKeyboard(captionContentView);
                }

                String title = titleView.getText().toString();
                String content = captionContentView.getText().toString();
                // Both fields are required; with either one empty nothing is saved and the form
                // stays open.
                if (title.isEmpty() || content.isEmpty()) return;
                // Editing an existing caption also goes through addCaption, with the title as it
                // is currently typed; a caption whose title was changed replaces the old one.
                if (model != null && !model.isAddCaptionPlaceholder() && !model.getTitle().equals(title)) {
                    CaptionsManager.getManager().removeCaption(model.getTitle());
                }
                CaptionsManager.getManager().addCaption(title, content);
                if (closer != null) {
                    closer.close();
                }

            }
        });

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleView.hasFocus()) {
                    PicstagrabUtil.hideKeyboard(titleView);
                } else  if (captionContentView.hasFocus()) {
                    PicstagrabUtil.hideKeyboard(captionContentView);
                }
            }
        });

        captionContentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.d("FOCUS", "captionContentView Got focus ");
                    // Shifts the form up by the field's y within its parent, less 20: a field at y
                    // 300 gives a translation of -280.
                    animate().translationY(-captionContentView.getY() + 20);
                } else {
                    Log.d("FOCUS", "captionContentView lost focus ");
                    // Losing focus puts the form back at its resting position.
                    animate().translationY(0);
                }
            }
        });

    }

    public void setCaption(CaptionModel model) {
        this.model = model;
        // The hint is set on every call, before either branch.
        captionContentView.setHint(CaptionModel.getCaptionPlaceholderText(getContext()));
        // Null and the placeholder both open a blank form, which saves as a new caption.
        if (model == null || model.isAddCaptionPlaceholder()) {
            titleView.setText("");
            captionContentView.setText("");
            return;
        }
        titleView.setText(model.getTitle());
        captionContentView.setText(model.getCaption());

    }
}
