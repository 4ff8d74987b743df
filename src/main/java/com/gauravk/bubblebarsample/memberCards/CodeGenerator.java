/*
 * Call generateQRFor and setResultListener before execute, because doInBackground reads text and
 * onPostExecute reads the listener. Encoding draws each module of the ZXing BitMatrix as one black
 * or white pixel of a square Bitmap.
 */
package com.gauravk.bubblebarsample.memberCards;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Makes the QR code of a text off the main thread and hands the Bitmap to the listener on the
 * main thread; the Bitmap is null when the text cannot be encoded.
 */
public class CodeGenerator extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Width and height of both the matrix and the Bitmap, in pixels.
     */
    private static final int SIZE = 400;

    private String text;
    private ResultListener resultListener;

    public interface ResultListener {
        void onResult(Bitmap bitmap);
    }

    public void generateQRFor(String text) {
        this.text = text;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // Row-major index: the pixel at x = 3, y = 2 sits at 2 × 400 + 3 = 803.
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // With no listener set, the result is dropped.
        if (resultListener != null) {
            resultListener.onResult(bitmap);
        }
    }
}
