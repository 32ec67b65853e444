/*
 * Edits one watermark in an overlay made of a title field, an image preview and a save button. The
 * view is filled either from an existing model through setWatermark or from a picked image through
 * setWatermarkImage. Save writes the title and image to WatermarkManager and then calls the closer
 * its host set. Tapping the background, pressing Done, or saving hides the keyboard when the title
 * field has focus.
 */
package com.bralerex.picstagrab.frontpage.watermarks.add_watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.frontpage.watermarks.manager.WatermarkManager;
import com.bralerex.picstagrab.frontpage.watermarks.manager.WatermarkModel;
import com.bralerex.picstagrab.util.PicstagrabUtil;

import java.io.IOException;

public class AddWatermarkView extends LinearLayout {

    private Unbinder unbinder;
    @BindView(R.id.watermark_image)
    ImageView watermarkImage;
    @BindView(R.id.watermark_title)
    EditText watermarkTitle;
    @BindView(R.id.save_watermark_button)
    Button saveWatermarkButton;
    @BindView(R.id.container)
    LinearLayout container;

    private WatermarkModel model;
    /**
     * Set by the host through setCloser; Save calls it only after a successful write, and skips
     * the call when it is null.
     */
    private closeMe closer;

    public interface closeMe {
        void close();
    }

    public AddWatermarkView(Context context) {
        super(context);
        init(context);
    }

    public AddWatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddWatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.edit_watermark_view, this);
        unbinder = ButterKnife.bind(this);

        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background only dismisses the keyboard; the overlay stays open.
                if (watermarkTitle.hasFocus()) {
                    PicstagrabUtil.hideKeyboard(watermarkTitle);
                }
            }
        });

        saveWatermarkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watermarkTitle.hasFocus()) {
                    PicstagrabUtil.hideKeyboard(watermarkTitle);
                }
                // An empty title, or no picked image, keeps the overlay open and saves nothing,
                // matching the disabled button below.
                if (watermarkTitle.getText() != null && !watermarkTitle.getText().toString().isEmpty()
                        && watermarkImage.getDrawable() instanceof BitmapDrawable) {
                    // A watermark whose title was changed replaces the old one.
                    if (model != null && !model.isAddWatermarkPlaceholder()
                            && !model.getTitle().equals(watermarkTitle.getText().toString())) {
                        // Example: when a watermark titled Logo is saved as Brand, Logo is removed
                        // before Brand is added.
                        WatermarkManager.getManager().removeWatermark(model.getTitle());
                    }
                    WatermarkManager.getManager().addWatermark(watermarkTitle.getText().toString(), watermarkImage.getDrawable());
                    if (closer != null) {
                        closer.close();
                    }
                }
            }
        });

        watermarkTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (v.getText() != null) {
                        if (watermarkTitle.hasFocus()) {
                            PicstagrabUtil.hideKeyboard(watermarkTitle);
                        }
                    }
                }
                // Returns true for every action, so the editor consumes them all; only Done hides
                // the keyboard.
                return true;
            }
        });

        watermarkTitle.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
                // Disables the button while the title is empty; the image is checked only on save.
                saveWatermarkButton.setEnabled(s != null && !s.toString().isEmpty());
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after){}
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count){}});
    }

    public void setCloser(closeMe c) {
        closer = c;
    }

    public void setWatermark(@Nullable WatermarkModel watermark) {
        // A null or placeholder model leaves the title and image on screen as they were; only the
        // stored model changes.
        model = watermark;

        if (model != null && !model.isAddWatermarkPlaceholder()) {
            watermarkTitle.setText(model.getTitle());
            watermarkImage.setImageDrawable(model.getWatermark());
        }
    }

    public void setWatermarkImage(@Nullable Uri watermarkUri) {
        try {
            // Loads the full bitmap through the content resolver and wraps it as a BitmapDrawable,
            // which passes the save check. The model gets an empty title, so the user has to type
            // one. On IOException nothing is changed.
            Bitmap mediaImage = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), watermarkUri);

            WatermarkModel model = WatermarkModel
                    .createWatermark(
                            "",
                            new BitmapDrawable(getContext().getResources(), mediaImage)
                    );

            setWatermark(model);
        } catch (IOException e) {
        }
    }
}
