/*
 * Tests that start JF3, either as a standalone program or as an applet in a host frame, and drive
 * it through the events a user's clicks, ticks, choices and slider moves would send. Each event is
 * delivered on the AWT event thread. Results are read from JF3's static fields (LEFT, RIGHT,
 * statusField and the scrollbars) and from pixels grabbed out of its off-screen and Fourier
 * images. The helpers turn those images into counts and sums that the tests compare. After each
 * test every frame is disposed, so the next start finds only its own frame.
 */
import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;

// Runs the program under an X display (xvfb-run), through the same calls a user's clicks make.
public class JF3Test {

    @After
    public void closeFrames() {
	// A disposed frame no longer shows, so start's search in the next test skips it.
	for (Frame f : Frame.getFrames()) f.dispose();
    }

    // Starts the standalone program as main does and returns its applet once the canvas is laid out.
    static JF3 start() throws Exception {
	JF3.main(new String[0]);
	JF3 jf3 = null;
	// Keeps the last showing frame whose first child is a JF3, and returns null if there is none.
	for (Frame f : Frame.getFrames())
	    if (f.isShowing() && f.getComponentCount() > 0 && f.getComponent(0) instanceof JF3) jf3 = (JF3)f.getComponent(0);
	return jf3;
    }

    // What a user does runs on the event thread, as the program's own handlers do.
    static void click(JF3 jf3, Component target) throws Exception {
	boolean[] handled = new boolean[1];
	// The one-element array carries action's return value out of the lambda, and invokeAndWait
	// blocks until the handler has run.
	EventQueue.invokeAndWait(() -> handled[0] = jf3.action(new Event(target, Event.ACTION_EVENT, null), null));
	assertTrue(handled[0]);
    }

    static void tick(Checkbox box, boolean state) throws Exception {
	EventQueue.invokeAndWait(() -> {
	    box.setState(state);
	    // setState alone fires no ItemEvent, so the event is dispatched by hand to reach the
	    // program's listener; choose and slide do the same for select and setValue.
	    box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	});
    }

    static void choose(Choice choice, int index) throws Exception {
	EventQueue.invokeAndWait(() -> {
	    choice.select(index);
	    choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, choice.getItem(index), ItemEvent.SELECTED));
	});
    }

    static void slide(Scrollbar bar, int value) throws Exception {
	EventQueue.invokeAndWait(() -> {
	    bar.setValue(value);
	    bar.dispatchEvent(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value));
	});
    }

    static BufferedImage pixels(Image image) throws Exception {
	// A width and height of -1 grab the whole image, and true asks for default RGB ints;
	// grabPixels returns false if the grab has not finished within 5000 ms.
	PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
	assertTrue(grabber.grabPixels(5000));
	BufferedImage b = new BufferedImage(grabber.getWidth(), grabber.getHeight(), BufferedImage.TYPE_INT_RGB);
	b.setRGB(0, 0, grabber.getWidth(), grabber.getHeight(), (int[])grabber.getPixels(), 0, grabber.getWidth());
	return b;
    }

    // The picture the drawing canvas shows, as its update composes it.
    static BufferedImage shown() throws Exception {
	BufferedImage b = new BufferedImage(JF3.RIGHT.getSize().width, JF3.RIGHT.getSize().height, BufferedImage.TYPE_INT_RGB);
	// Painting through update into a buffer the size of the canvas captures the Fourier inset
	// drawn over the tiling as well.
	EventQueue.invokeAndWait(() -> JF3.RIGHT.update(b.getGraphics()));
	return b;
    }

    static int count(BufferedImage b, int rgb) {
	int n = 0;
	for (int x = 0; x < b.getWidth(); x++)
	    for (int y = 0; y < b.getHeight(); y++) if ((b.getRGB(x, y) & 0xffffff) == (rgb & 0xffffff)) n++;
	return n;
    }

    static long brightness(BufferedImage b) {
	long sum = 0;
	for (int x = 0; x < b.getWidth(); x++)
	    for (int y = 0; y < b.getHeight(); y++) sum += b.getRGB(x, y) & 0xff;
	return sum;
    }

    static int points() {
	String text = JF3.statusField.getText();
	// The status text must be exactly digits followed by " points", and the failure message shows
	// the actual text.
	assertTrue(text, text.matches("\\d+ points"));
	int n = Integer.parseInt(text.split(" ")[0]);
	assertEquals(JF3.LEFT.uniqueCount, n);
	return n;
    }

    @Test
    public void drawTilingFollowsFoldLoopOrderScaleAndBoxes() throws Exception {
	JF3 jf3 = start();
	assertTrue(jf3.saveButton.isShowing());
	click(jf3, jf3.drawButton);
	int tenFold = points();
	assertTrue(tenFold > 100);
	BufferedImage both = pixels(JF3.LEFT.offImage);
	assertEquals(JF3.RIGHT.getSize().width, both.getWidth());
	assertTrue(count(both, JF3.LEFT.dotColor.getRGB()) > 0);

	// Fold box 0 selects N = 5 and box 7 selects N = 12, as the asserts check.
	click(jf3, jf3.foldBoxes[0]);
	assertEquals(5, JF3.LEFT.N);
	int fiveFold = points();
	click(jf3, jf3.foldBoxes[7]);
	assertEquals(12, JF3.LEFT.N);
	assertNotEquals(fiveFold, points());

	// Smaller tiles bring more vertices into the disc; a higher loop order then fills more of it.
	click(jf3, jf3.foldBoxes[5]);
	// The value 5 is slid onto the tiling scrollbar; the next assert requires the following draw
	// to yield more points than the first one.
	slide(JF3.tilingScrollbar, 5);
	click(jf3, jf3.drawButton);
	int smaller = points();
	assertTrue(smaller > tenFold);
	choose(jf3.loopOrderChoice, 1);
	click(jf3, jf3.drawButton);
	assertTrue(points() > smaller);

	// Without atoms no dot is drawn; without tiles only dots (and their black rims) are left.
	tick(jf3.cbAtom, false);
	// With atoms off, no pixel keeps the dot colour.
	assertEquals(0, count(pixels(JF3.LEFT.offImage), JF3.LEFT.dotColor.getRGB()));
	tick(jf3.cbAtom, true);
	tick(jf3.tilesBox, false);
	BufferedImage dots = pixels(JF3.LEFT.offImage);
	int dotPixels = count(dots, JF3.LEFT.dotColor.getRGB());
	assertTrue(dotPixels > 0);
	// Every pixel is either dot-coloured or black, so the two counts add up to the image area.
	assertEquals(dots.getWidth() * dots.getHeight(), dotPixels + count(dots, 0));
    }

    @Test
    public void drawWithRandomShiftAtLowFoldKeepsEveryVertex() throws Exception {
	JF3 jf3 = start();
	click(jf3, jf3.foldBoxes[0]);
	choose(jf3.shiftChoice, 2);
	slide(JF3.tilingScrollbar, 3);
	// Draws 20 times under shift choice 2, and every draw must report at least one point.
	for (int i = 0; i < 20; i++) {
	    click(jf3, jf3.drawButton);
	    assertTrue(points() > 0);
	}
    }

    @Test
    public void fourierTransformFollowsSizeColorIntensityAndBox() throws Exception {
	JF3 jf3 = start();
	click(jf3, jf3.drawButton);
	click(jf3, jf3.ftButton);
	BufferedImage squared = pixels(JF3.RIGHT.fourierImage);
	// With the default settings the transform is 100 pixels wide, so its centre is (50, 50).
	assertEquals(100, squared.getWidth());
	int center = squared.getRGB(50, 50) & 0xff;
	assertEquals(254, center);
	// Gray, and the zero frequency at the centre is the brightest pixel.
	for (int x = 0; x < 100; x++)
	    for (int y = 0; y < 100; y++) {
		int rgb = squared.getRGB(x, y);
		assertEquals("gray", rgb & 0xff, (rgb >> 8) & 0xff);
		assertTrue((rgb & 0xff) <= center);
	    }
	long sumSquared = brightness(squared);
	// Less than a tenth of a picture lit at the centre value everywhere: 100 * 100 * 254 / 10 =
	// 254000.
	assertTrue(sumSquared < 100 * 100 * center / 10);

	// F lifts the weak reflections that F*F leaves dark; higher intensity brightens the picture.
	choose(jf3.intensityChoice, 0);
	click(jf3, jf3.ftButton);
	long sumF = brightness(pixels(JF3.RIGHT.fourierImage));
	assertTrue(sumF > 2 * sumSquared);
	slide(JF3.intensityScrollbar, 40);
	click(jf3, jf3.ftButton);
	assertTrue(brightness(pixels(JF3.RIGHT.fourierImage)) > sumF);

	choose(jf3.mapChoice, 2);
	tick(jf3.colorCodeBox, true);
	click(jf3, jf3.ftButton);
	BufferedImage color = pixels(JF3.RIGHT.fourierImage);
	// Map choice 2 gives a 300-pixel picture, whose centre (150, 150) must take the hue table's
	// top entry rather than the gray one.
	assertEquals(300, color.getWidth());
	assertEquals(jf3.hueTable[255] & 0xffffff, color.getRGB(150, 150) & 0xffffff);
	assertNotEquals(jf3.grayTable[255] & 0xffffff, color.getRGB(150, 150) & 0xffffff);

	// The inset sits 10 pixels from the bottom right, framed in blue, while the FT box is ticked.
	int w = JF3.RIGHT.getSize().width, h = JF3.RIGHT.getSize().height;
	// With a 300-wide inset 10 pixels from the right edge, x = w - 310 is the inset's left edge,
	// where the blue frame is expected.
	assertEquals(0x0000ff, shown().getRGB(w - 310, h - 160) & 0xffffff);
	tick(jf3.ftBox, false);
	// Once the FT box is unticked, that point shows the tiling's own pixel.
	assertEquals(pixels(JF3.LEFT.offImage).getRGB(w - 310, h - 160), shown().getRGB(w - 310, h - 160));
	tick(jf3.ftBox, true);
	assertEquals(0x0000ff, shown().getRGB(w - 310, h - 160) & 0xffffff);
    }

    @Test
    public void fourierTransformBeforeAnyTilingIsBlack() throws Exception {
	JF3 jf3 = start();
	click(jf3, jf3.ftButton);
	BufferedImage ft = pixels(JF3.RIGHT.fourierImage);
	// Before any draw, all 100 * 100 pixels of the transform are black.
	assertEquals(100 * 100, count(ft, 0));
    }

    @Test
    public void saveImageWritesTheCanvasOrTellsWhyNot() throws Exception {
	JF3 jf3 = start();
	click(jf3, jf3.drawButton);
	click(jf3, jf3.ftButton);
	File file = File.createTempFile("jf3", ".png");
	file.deleteOnExit();
	// Calling saveImage directly skips the file dialog.
	EventQueue.invokeAndWait(() -> jf3.saveImage(file));
	BufferedImage saved = ImageIO.read(file);
	int w = JF3.RIGHT.getSize().width, h = JF3.RIGHT.getSize().height;
	assertEquals(w, saved.getWidth());
	assertEquals(h, saved.getHeight());
	assertEquals(0x0000ff, saved.getRGB(w - 310, h - 160) & 0xffffff);
	// The point (w/4, h/2) lies outside the inset, so the saved file must match the tiling there.
	assertEquals(pixels(JF3.LEFT.offImage).getRGB(w / 4, h / 2), saved.getRGB(w / 4, h / 2));

	// The parent directory ".missing" is never created, so the write fails and the status names
	// only the file.
	EventQueue.invokeAndWait(() -> jf3.saveImage(new File(file.getPath() + ".missing", "out.png")));
	assertEquals("cannot save out.png", JF3.statusField.getText());

	// "save image" asks for the file in a dialog; cancelling it writes nothing and tells nothing.
	new Thread(() -> {
	    // The modal dialog blocks the event thread inside click, so this thread polls every 50 ms,
	    // up to 100 times, and disposes the first showing FileDialog as a cancel would.
	    for (int t = 0; t < 100; t++) {
		for (Window dialog : Window.getWindows()) if (dialog instanceof FileDialog && dialog.isShowing()) { dialog.dispose(); return; }
		try { Thread.sleep(50); } catch (InterruptedException e) { return; }
	    }
	}).start();
	click(jf3, jf3.saveButton);
	// The status still holds the earlier message, so the cancel wrote nothing to it.
	assertEquals("cannot save out.png", JF3.statusField.getText());
    }

    @Test
    public void appletDetachesIntoItsFrameAndComesBack() throws Exception {
	// With standalone false, init builds the applet form that has a detach button.
	JF3.standalone = false;
	Frame host = new Frame();
	Panel page = new Panel(new BorderLayout());
	host.add(page);
	JF3 applet = new JF3();
	page.add("Center", applet);
	applet.init();
	host.setSize(400, 300);
	host.show();
	assertTrue(applet.detachButton.isShowing());

	// The applet fills its new frame as soon as it is detached, not only after the frame is resized.
	Rectangle[] bounds = new Rectangle[2];
	// The detach action and the bounds read run in one event-thread task, so the bounds are
	// checked before any later resize or layout event could correct them.
	EventQueue.invokeAndWait(() -> {
	    applet.action(new Event(applet.detachButton, Event.ACTION_EVENT, null), null);
	    Insets insets = applet.frame.getInsets();
	    bounds[0] = applet.getBounds();
	    // The expected bounds are the 660 x 500 frame minus its insets.
	    bounds[1] = new Rectangle(insets.left, insets.top, 660 - insets.left - insets.right, 500 - insets.top - insets.bottom);
	});
	assertEquals(bounds[1], bounds[0]);
	Frame frame = applet.frame;
	assertSame(frame, applet.getParent());
	assertEquals("attach applet", applet.detachButton.getLabel());
	// A second click reattaches the applet to the page, clears frame and disposes the frame.
	click(applet, applet.detachButton);
	assertSame(page, applet.getParent());
	assertNull(applet.frame);
	assertFalse(frame.isDisplayable());
	assertEquals("detach applet", applet.detachButton.getLabel());

	click(applet, applet.detachButton);
	frame = applet.frame;
	// Closing the detached frame's window reattaches the applet just as the button does.
	frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
	assertSame(page, applet.getParent());
	assertFalse(frame.isDisplayable());
    }
}
