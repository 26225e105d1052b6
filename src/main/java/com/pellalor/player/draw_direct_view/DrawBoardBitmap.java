/*
 * Keeps one off-screen ARGB bitmap per page and draws pen strokes and eraser squares into the
 * current page through that page's canvas. A visible-area rectangle, moved by finger drags and
 * clamped to the page, picks the part that drawOnCanvas scales onto the screen and
 * storeClippedArea exports. The same offset is set as a translation on every page canvas. Pen,
 * eraser, background colour and page index are plain state read at draw time, so the order in
 * which callers set them decides each stroke's look.
 */
package com.pellalor.player.draw_direct_view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.pellalor.player.EraserInfo;
import com.pellalor.player.PenInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Simple class to be used as a drawable board which of course also contains a bitmap beneath it
 */
public class DrawBoardBitmap
{
    public boolean isErasing = false;

    private PointF currentPoint;

    public PenInfo penInfo;
    public EraserInfo eraserInfo;

    private Bitmap[] bufferedBitmap;
    private Canvas[] bufferedCanvas;

    private int backgroundColor;

    private boolean firstTime = true;
    public boolean changingBackground = false;

    public int numOfPages = 1;
    public int currentPage = 0;

    //canvas dimensions
    public int virtualPageWidth = 1280;
    public int virtualPageHeight = 1800;

    //visible area on screen dimensions
    public int visibleAreaWidth = 1280;
    public int visibleAreaHeight = 752;

    private Matrix translateMatrix;
    private Rect clipRectArea;

    public float fingerX;
    public float fingerY;

    /**
     * A non-positive page count or visible size keeps the field defaults, but page width and
     * height are used as given. Each page costs width × height × 4 bytes, so a 1280 × 1800 page
     * takes 9,216,000 bytes.
     */
    public DrawBoardBitmap(int numOfPages, int virtualPageWidth, int virtualPageHeight, int visibleAreaWidth, int visibleAreaHeight)
    {
        if (numOfPages > 0)
            this.numOfPages = numOfPages;

        this.virtualPageWidth = virtualPageWidth;
        this.virtualPageHeight = virtualPageHeight;
        if (visibleAreaWidth > 0)
            this.visibleAreaWidth = visibleAreaWidth;

        if (visibleAreaHeight > 0)
            this.visibleAreaHeight = visibleAreaHeight;

        penInfo = PenInfo.getDefaultPenInfo();
        eraserInfo =  EraserInfo.getDefaultEraserInfo();
        backgroundColor = Color.WHITE;

        bufferedBitmap = new Bitmap[this.numOfPages];
        bufferedCanvas = new Canvas[this.numOfPages];
        for (int i = 0; i < this.numOfPages; i++) {
            bufferedBitmap[i] = Bitmap.createBitmap(this.virtualPageWidth, this.virtualPageHeight, Bitmap.Config.ARGB_8888);
            bufferedCanvas[i] = new Canvas(bufferedBitmap[i]);
            //default condition (white background in all pages)
            bufferedCanvas[i].drawColor(backgroundColor);
        }

        translateMatrix = new Matrix();
        clipRectArea = new Rect(0, 0, this.visibleAreaWidth, this.visibleAreaHeight);
    }

    public void setBackgroundColor(int newBackgroundColor)
    {
        backgroundColor = newBackgroundColor;
    }

    //may be transparent or not
    public int getBackgroundColor()
    {
        return backgroundColor;
    }

    /**
     * Only records the touch point; the next dragFingerTo measures its pan from here, starting
     * from (0, 0) before any call.
     */
    public void moveFingerTo(float fingerX, float fingerY)
    {
        this.fingerX = fingerX;
        this.fingerY = fingerY;
    }


    /**
     * Pans the visible area opposite to the finger: with the area at (100, 200), a drag from (50,
     * 50) to (80, 40) moves it to (70, 210). Fractions of the move are truncated to whole pixels.
     */
    public void dragFingerTo(float newFingerX, float newFingerY)
    {
        float fingerMoveX = newFingerX - fingerX;
        float fingerMoveY = newFingerY - fingerY;

        fingerX = newFingerX;
        fingerY = newFingerY;

        clipRectArea.offsetTo(clipRectArea.left - (int) fingerMoveX, clipRectArea.top - (int) fingerMoveY);
        // Top-left is clamped first and bottom-right second, so if the area is larger than the
        // page the later checks win and the offset ends up negative.
        if (clipRectArea.left < 0)
            clipRectArea.offsetTo(0, clipRectArea.top);
        if (clipRectArea.top < 0)
            clipRectArea.offsetTo(clipRectArea.left, 0);
        if (clipRectArea.left + clipRectArea.width() > virtualPageWidth)
            clipRectArea.offsetTo(virtualPageWidth - clipRectArea.width(), clipRectArea.top);
        if (clipRectArea.top + clipRectArea.height() > virtualPageHeight)
            clipRectArea.offsetTo(clipRectArea.left, virtualPageHeight - clipRectArea.height());

        translateMatrix.reset();
        // With this translation a point drawn at (x, y) lands at (x + left, y + top) on the page,
        // so drawing coordinates are relative to the visible area.
        translateMatrix.setTranslate(clipRectArea.left, clipRectArea.top);
        // every page shows the same area, so every page draws with the same translation
        for (Canvas canvas : bufferedCanvas)
            canvas.setMatrix(translateMatrix);
    }


    public void moveTo(float x, float y)
    {
        currentPoint = new PointF(x, y);
    }

    public void lineTo(float x, float y)
    {
        try {

            Paint paint = new Paint();
            if (isErasing)
            {
                // The eraser fills a square of side 2 × size centred on the point with the current
                // background colour: size 10 at (50, 60) covers (40, 50) to (60, 70). It leaves
                // currentPoint unchanged.
                paint.setColor(backgroundColor);
                paint.setStyle(Paint.Style.FILL);
                Rect rect = new Rect((int) (x - eraserInfo.size), (int) (y - (int) eraserInfo.size), (int) (eraserInfo.size + x), (int) (eraserInfo.size + y));
                paint.setAntiAlias(true);
                paint.setDither(true);
                bufferedCanvas[currentPage].drawRect(rect, paint);
            }
            else
            {
                paint.setColor(penInfo.color);
                paint.setStrokeWidth(penInfo.size);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setDither(true);
                bufferedCanvas[currentPage].drawLine(currentPoint.x, currentPoint.y, x, y, paint);
                // Each segment starts where the last ended, giving a connected line until the next
                // moveTo.
                currentPoint = new PointF(x, y);
            }
        }
        catch (Exception ex)
        {
            // Any drawing failure, such as a pen move before any moveTo leaving currentPoint null,
            // is printed and that stroke skipped.
            ex.printStackTrace();
        }
    }

    public void storeImage(File imageFile)
    {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imageFile);
            // Exports the whole current page; PNG is lossless, so the quality argument has no
            // effect. Errors are printed, never thrown.
            bufferedBitmap[currentPage].compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void storeClippedArea(File imageFile)
    {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imageFile);
            getClippingArea().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the current page is repainted, with whatever background colour is set at this moment.
     */
    public void clearAll()
    {
        //leaves view with background color
        bufferedCanvas[currentPage].drawColor(getBackgroundColor());
    }

    public void processGotoArea(float x, float y)
    {
        dragFingerTo(x, y);
    }
    public void processSelectNextPage()
    {
        if (currentPage < numOfPages - 1)
            currentPage ++;
    }

    public void processSelectPreviousPage()
    {
        if (currentPage > 0)
            currentPage--;
    }

    public void processSelectLastPage()
    {
        // Jumps straight to the final page, while next and previous stay within 0 to numOfPages -
        // 1.
        currentPage = numOfPages - 1;
    }

    public Bitmap getClippingArea()
    {
        return Bitmap.createBitmap(bufferedBitmap[currentPage], clipRectArea.left, clipRectArea.top, clipRectArea.width(), clipRectArea.height());
    }

    public void drawOnCanvas(Canvas canvas)
    {
        Rect screenArea = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        // Scales the visible rectangle to fill the whole target canvas, stretching if their aspect
        // ratios differ.
        canvas.drawBitmap(bufferedBitmap[currentPage], clipRectArea, screenArea, null);
    }

}
