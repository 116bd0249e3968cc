// Stand-in for me.dm7.barcodescanner.zxing.ZXingScannerView (a camera preview that scans codes; the
// camera is a device not had here). It shows a plain frame; a run or test hands it a picture with
// scan(bitmap), which the served zxing core decodes, and the result goes to the ResultHandler as a
// camera frame's would.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean flash;
    private boolean cameraOn;

    public ZXingScannerView(Context context) {
        this(context, null);
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setResultHandler(ResultHandler handler) {
        resultHandler = handler;
    }

    public void startCamera() {
        cameraOn = true;
    }

    public void stopCamera() {
        cameraOn = false;
    }

    public void setFlash(boolean on) {
        flash = on;
    }

    public boolean getFlash() {
        return flash;
    }

    /**
     * Scans a picture as if the camera saw it; returns false when the camera is off or the
     * picture holds no readable code.
     */
    public boolean scan(Bitmap picture) {
        if (!cameraOn || resultHandler == null) {
            return false;
        }
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels);
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return false;
        }
        resultHandler.handleResult(result);
        return true;
    }
}
