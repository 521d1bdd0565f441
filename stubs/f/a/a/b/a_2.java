/**
 * Stand-in for the hidden camera scanner view (not served). There is no camera: startCamera takes
 * its frame from the image file whose path is in the system property "scanner.frame" (the host's
 * part), decodes it with zxing and hands the text to the result handler on the main thread. With
 * no frame, or no code in it, nothing is handed; stopCamera drops a result not handed yet.
 */
package f.a.a.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import d.b.c.n;

public class a_2 extends View {
    public static final String FRAME_PROPERTY = "scanner.frame";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private b_2 resultHandler;

    public interface b_2 {
        void handleResult(n result);
    }

    public a_2(Context context) {
        super(context);
    }

    public void setResultHandler(b_2 resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        String path = System.getProperty(FRAME_PROPERTY);
        Bitmap frame = path == null ? null : BitmapFactory.decodeFile(path);
        if (frame == null)
            return;

        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            final n result = new n(new MultiFormatReader().decode(new BinaryBitmap(
                    new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (resultHandler != null)
                        resultHandler.handleResult(result);
                }
            });
        } catch (NotFoundException e) {
            // no code in this frame
        }
    }

    public void stopCamera() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
