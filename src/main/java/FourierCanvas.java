/*
 * Shows the tiling image held by JF3.LEFT with an optional Fourier-transform inset,
 * double-buffered through an off-screen image. JF3 stores the transform in fourierImage and calls
 * setFourierVisible. That method sets the flag and repaints. update then draws the tiling, the
 * framed inset and a black border into a new buffer and copies the buffer to the screen.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

class FourierCanvas extends Canvas {
    Graphics screenGraphics;
    Image bufferImage;
    Image backgroundImage;
    Image spareImage;
    Image fourierImage; 
    Graphics bufferGraphics;
    int spareInt;
    int y;
    int spareIntA = 0;
    int spareIntB = 0;
    int width;
    int height;
    boolean redrawPending = false;
    boolean fourierVisible = false;
    float spareFloat = 0.f;
    float degToRad = 0.01745329252f;    
    int fourierSize = 300; 

    public FourierCanvas () {
        super();
        screenGraphics = getGraphics ();
    }

    public void requestRedraw () {
        redrawPending = true;
        repaint();
    }

    public void setFourierVisible(boolean visible) {
	fourierVisible = visible;
	repaint();
    }
    /**
     * The first paint only creates the buffer and fills the area with the tiling canvas
     * background. Every later paint draws the whole picture through update.
     */
    public void paint(Graphics g) {
        width = getSize().width;
        height = getSize().height;
        if (bufferImage == null) {
            bufferImage = createImage(width,height);
            bufferGraphics = bufferImage.getGraphics();
	    g.setColor(JF3.LEFT.background);
            g.fillRect(0,0,width,height);
        }
        else update(g);
    }

    public void update(Graphics g) {
        width = getSize().width;
        height = getSize().height;
        bufferImage = createImage(width,height);
        bufferGraphics = bufferImage.getGraphics();

	bufferGraphics.drawImage (JF3.LEFT.offImage,0,0,this);   

	if(fourierVisible && fourierImage != null) {
	    // The inset is scaled to a fourierSize square whatever the pixel size of the transform, 10
	    // pixels from the right and bottom edges; on a 660-wide canvas with size 300 its left edge
	    // is at 350.
	    bufferGraphics.drawImage(fourierImage, width-10-fourierSize, height-10-fourierSize, fourierSize, fourierSize,this); 
	    bufferGraphics.setColor(Color.white);
	    bufferGraphics.drawRect(width-9-fourierSize, height-9-fourierSize, fourierSize-2, fourierSize-2); 
	    bufferGraphics.setColor(Color.blue);
	    bufferGraphics.drawRect(width-10-fourierSize, height-10-fourierSize, fourierSize, fourierSize); 
	}
	bufferGraphics.setColor (Color.black);

	bufferGraphics.drawRect(0,0,width-1,height-1); 
        g.drawImage(bufferImage,0,0,this);
    }
}
