/*
 * Robolectric tests, with native graphics, of DrawBoardBitmap: page export, page navigation,
 * finger panning and erasing. JUnit builds a fresh board for each test, so no test sees another's
 * drawing or page. Pages are written out as PNG files and decoded again, so sizes and pixels are
 * checked on the stored output.
 */
package com.pellalor.player.draw_direct_view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawBoardBitmapTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The size assertions show the arguments are 3 pages, a 640x400 page and a 320x200 visible
     * area.
     */
    private final DrawBoardBitmap board = new DrawBoardBitmap(3, 640, 400, 320, 200);

    private static Bitmap decode(File png) throws Exception {
        byte[] bytes = Files.readAllBytes(png.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Saves the current page to a new temporary file and decodes it again.
     */
    private Bitmap storedPage() throws Exception {
        File file = folder.newFile();
        board.storeImage(file);
        return decode(file);
    }

    @Test
    public void storesThePageAndTheVisibleAreaAsPngFiles() throws Exception {
        File area = folder.newFile("area.png");
        board.storeClippedArea(area);

        Bitmap page = storedPage();
        Bitmap visible = decode(area);
        assertEquals(640, page.getWidth());
        assertEquals(400, page.getHeight());
        assertEquals(320, visible.getWidth());
        assertEquals(200, visible.getHeight());
    }

    @Test
    public void pageCommandsStayWithinThePages() {
        // Previous on page 0 stays at 0, and next on the last page stays at index 2.
        board.processSelectPreviousPage();
        assertEquals(0, board.currentPage);
        board.processSelectLastPage();
        assertEquals(2, board.currentPage);
        board.processSelectNextPage();
        assertEquals(2, board.currentPage);
        board.processSelectPreviousPage();
        assertEquals(1, board.currentPage);
    }

    @Test
    public void fingerDragIsClampedAtThePageEdges() throws Exception {
        board.penInfo.color = Color.RED;
        board.moveFingerTo(0, 0);
        // A drag of -5000 pushes the visible area to its largest offset of (640 - 320, 400 - 200)
        // = (320, 200), so a line at visible y 10 lands at page pixel (350, 210).
        board.dragFingerTo(-5000, -5000);
        board.moveTo(10, 10);
        board.lineTo(50, 10);
        assertEquals(Color.RED, storedPage().getPixel(320 + 30, 200 + 10));
        // the next page shows the same area
        board.processSelectNextPage();
        board.moveTo(10, 30);
        board.lineTo(50, 30);
        assertEquals(Color.RED, storedPage().getPixel(320 + 30, 200 + 30));

        // Dragging the other way clamps the offset to (0, 0), so visible and page coordinates then
        // match.
        board.dragFingerTo(5000, 5000);
        board.moveTo(10, 20);
        board.lineTo(50, 20);
        assertEquals(Color.RED, storedPage().getPixel(30, 20));
    }

    @Test
    public void theEraserPaintsTheBackgroundAndLeavesThePenWhereItWas() {
        board.setBackgroundColor(Color.BLUE);
        // clearAll fills the board with the blue just set as background.
        board.clearAll();
        board.penInfo.color = Color.RED;
        board.penInfo.size = 4;
        board.moveTo(10, 50);
        board.lineTo(100, 50);
        board.isErasing = true;
        // The erase reaches (50, 50) but leaves (80, 50) red.
        board.lineTo(50, 50);
        board.isErasing = false;
        // Red at (100, 70) and blue at (75, 70) show this line starts at (100, 50), where the pen
        // stood before erasing, and not at the erase end: a line from (50, 50) to (100, 90) would
        // pass through (75, 70).
        board.lineTo(100, 90);

        Bitmap visible = board.getClippingArea();
        assertEquals(Color.BLUE, visible.getPixel(50, 50));
        assertEquals(Color.RED, visible.getPixel(80, 50));
        assertEquals(Color.RED, visible.getPixel(100, 70));
        assertEquals(Color.BLUE, visible.getPixel(75, 70));
    }
}
