/*
 * Stand-in for info.androidhive:barcode-reader's info.androidhive.barcode.BarcodeReader fragment (the
 * library is not served by Maven Central). There is no camera: scan(rawValue) hands the listener a
 * Barcode as if one had been read. The listener is the host activity when it implements
 * BarcodeReaderListener, found in onAttach as the library does. Without the camera permission the
 * fragment asks for it, and a refusal is reported through onCameraPermissionDenied.
 */
package info.androidhive.barcode;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;

public class BarcodeReader extends Fragment {

    private static final int RC_HANDLE_CAMERA_PERM = 2;

    private BarcodeReaderListener mListener;

    public interface BarcodeReaderListener {

        void onScanned(Barcode barcode);

        void onScannedMultiple(List<Barcode> barcodes);

        void onCameraPermissionDenied();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BarcodeReaderListener) {
            mListener = (BarcodeReaderListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERM);
        }
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean granted = grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!granted && mListener != null) {
            mListener.onCameraPermissionDenied();
        }
    }

    /** Reports a QR code holding rawValue (shown as is) to the listener, as a camera read would. */
    public void scan(String rawValue) {
        Barcode barcode = new Barcode();
        barcode.format = Barcode.QR_CODE;
        barcode.valueFormat = Barcode.TEXT;
        barcode.rawValue = rawValue;
        barcode.displayValue = rawValue;
        if (mListener != null) {
            mListener.onScanned(barcode);
        }
    }

    /** The library plays a beep here; there is no sound in this stand-in. */
    public void playBeep() {
    }
}
