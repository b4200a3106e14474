/*
 * Shows a modal, non-cancelable loading dialog whose only content is a 120x120 pixel loader image
 * spinning continuously. The constructor applies the custom dialog style, centers the window
 * horizontally and builds the layout. show then starts a fresh infinite rotation on the image each
 * time the dialog appears.
 */
package app.ble.scan;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanlero.hp.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SpinnerDialog extends Dialog {
    private ImageView spinnerView;

    public SpinnerDialog(@NotNull Context context) {
        super(context, R.style.CustomProgressDialog);
        Intrinsics.checkNotNullParameter(context, "context");
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (params == null) {
                Intrinsics.throwNpe();
            }

            // Gravity value 1 is CENTER_HORIZONTAL.
            params.gravity = 1;
            window.setAttributes(params);
        }

        this.setTitle((CharSequence) null);
        // The dialog is not cancelable, so back presses and outside taps leave it open, and
        // callers must dismiss it themselves.
        this.setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120, 120);
        this.spinnerView = new ImageView(context);
        this.spinnerView.setImageResource(R.drawable.ic_loader);
        layout.addView((View) this.spinnerView, (ViewGroup.LayoutParams) params);
        this.addContentView((View) layout, (ViewGroup.LayoutParams) params);
    }

    @Override
    public void show() {
        super.show();
        // Pivot type 1 is RELATIVE_TO_SELF, so 0.5 on both axes spins the image around its own
        // center.
        RotateAnimation myRotateAnim = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        myRotateAnim.setInterpolator((Interpolator) linearInterpolator);
        // A repeat count of -1 is INFINITE, and one full turn takes 800 ms at constant speed.
        myRotateAnim.setRepeatCount(-1);
        myRotateAnim.setDuration(800L);
        ImageView spinner = this.spinnerView;
        Animation rotation = (Animation) myRotateAnim;
        spinner.setAnimation(rotation);
        this.spinnerView.startAnimation(rotation);
    }
}
