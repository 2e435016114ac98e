/*
 * Base dialog that inflates a layout resource looked up by name and passes the view to the
 * subclass's initView. onAttach stores the activity as context, and onCreateView casts it back to
 * Activity for the resource lookup, so attach must come first. onCreateView makes the window
 * transparent, untitled and centered, and onStart then sizes it from the screen's shape.
 */
package com.zennolio.gamesdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zennolio.gamesdk.utils.XxUtils;

public abstract class BaseDialogFragment extends DialogFragment {

    public Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;

    }

    public abstract String getLayoutName() ;

    public abstract void initView(View view);

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = this.getDialog().getWindow();
        // The layout id is resolved by name at runtime from getLayoutName, not from a generated R
        // field.
        View view = inflater.inflate(XxUtils.addRInfo((Activity) this.context, "layout", this.getLayoutName()), container);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = attributes.height;
        window.setAttributes(attributes);
        this.initView(view);
        return view;
    }

    public void onStart() {
        // Runs after onCreateView, so this size replaces the MATCH_PARENT by WRAP_CONTENT layout
        // set there.
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if(metrics.widthPixels > metrics.heightPixels) {
            // Landscape uses 40% of each side, e.g. 1920x1080 gives 768x432.
            this.getDialog().getWindow().setLayout((int)(metrics.widthPixels * 0.4D), (int)(metrics.heightPixels * 0.4D));
        }
        else {
            // Portrait uses 70% of the width and 22.5% of the height, e.g. 1080x1920 gives
            // 756x432.
            this.getDialog().getWindow().setLayout((int)(metrics.widthPixels * 0.7D), (int)(metrics.heightPixels * 0.225D));
        }

    }
}
