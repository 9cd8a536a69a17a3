/*
 * Captures microphone audio on a background thread, runs a real FFT over each block, and draws the
 * coefficients as yellow vertical bars into a bitmap shown by an ImageView. The constructor
 * attaches the bitmap once. doInBackground reads, normalizes, transforms and publishes each frame,
 * and onProgressUpdate redraws that same bitmap and invalidates the view.
 */
package com.drameno.sistemamp3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.widget.ImageView;

import ca.uol.aig.fftpack.RealDoubleFFT;

public class RecordAudio extends AsyncTask<Void, double[], Void> {
    Bitmap bitmap;
    Canvas canvas;
    int downy;
    ImageView imgEqualizz;
    Paint paint;
    int frequency = 8000;
    int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * One block of 300 samples sets both the FFT length and the bitmap width, giving one pixel
     * column per coefficient.
     */
    int blockSizeX = 300;
    int blockSizeY = 48;
    /**
     * Midline of the 48-pixel-high bitmap (24), from which every bar is drawn.
     */
    int upy = 48 / 2;
    int x = 0;
    private RealDoubleFFT transformer = new RealDoubleFFT(this.blockSizeX);

    @Override
    protected Void doInBackground(Void... params) {
        AudioRecord audioRecord = null;
        try {
            int bufferSize = AudioRecord.getMinBufferSize(this.frequency, this.channelConfiguration, this.audioEncoding);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, this.frequency, this.channelConfiguration, this.audioEncoding, bufferSize);
            short[] buffer = new short[this.blockSizeX];
            double[] toTransform = new double[this.blockSizeX];
            audioRecord.startRecording();
            // Reads until PlayerOne.started turns false or the task is cancelled, then stops the
            // recorder. Each frame is published as a copy, since the next read overwrites the array.
            while (PlayerOne.started && !isCancelled()) {
                int bufferReadResult = audioRecord.read(buffer, 0, this.blockSizeX);
                // Bounding by bufferReadResult means a negative (error) result copies nothing.
                // Scaling by 32768 maps samples into [-1, 1), e.g. 16384 becomes 0.5.
                for (int i = 0; i < this.blockSizeX && i < bufferReadResult; i++) {
                    toTransform[i] = buffer[i] / 32768.0d;
                }
                // Transforms the array in place, so toTransform holds coefficients afterwards.
                this.transformer.ft(toTransform);
                publishProgress(toTransform.clone());
            }
            audioRecord.stop();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Frees the microphone, also when a step above threw.
            if (audioRecord != null)
                audioRecord.release();
        }
        return null;
    }

    public RecordAudio(ImageView Immagine) {
        this.imgEqualizz = Immagine;
        this.bitmap = Bitmap.createBitmap(this.blockSizeX, this.blockSizeY, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(this.bitmap);
        this.paint = new Paint();
        this.paint.setColor(Color.argb(255, 240, 240, 0));
        this.imgEqualizz.setImageBitmap(this.bitmap);
    }

    @Override
    protected void onProgressUpdate(double[]... toTransform) {
        this.canvas.drawColor(Color.BLACK);
        for (int i = 0; i < toTransform[0].length; i++) {
            this.x = i;
            // A coefficient of 1.2 gives 24 - 12 = 12, a bar from y=12 down to the midline.
            // Negative coefficients draw below it.
            this.downy = (int) (this.upy - (toTransform[0][i] * 10.0d));
            this.canvas.drawLine(this.x, this.downy, this.x, this.upy, this.paint);
        }
        // The view needs an explicit redraw because only its bitmap's pixels changed.
        this.imgEqualizz.invalidate();
    }
}
