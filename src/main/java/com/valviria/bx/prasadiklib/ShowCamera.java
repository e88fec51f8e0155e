package com.valviria.bx.prasadiklib;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The live preview of an opened camera, shown inside the editor's camera frame. The owner stops
 * and releases the camera itself after calling DistroyShowCamera.
 */
public class ShowCamera extends SurfaceView implements SurfaceHolder.Callback {

    private Camera myCamera;

    public ShowCamera(Context context, Camera camera) {
        super(context);
        myCamera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (myCamera == null || holder.getSurface() == null) {
            return;
        }
        try {
            myCamera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void startPreview(SurfaceHolder holder) {
        if (myCamera == null) {
            return;
        }
        try {
            myCamera.setPreviewDisplay(holder);
            myCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Detaches this preview from its camera without stopping or releasing the camera. */
    public void DistroyShowCamera() {
        getHolder().removeCallback(this);
        myCamera = null;
    }
}
