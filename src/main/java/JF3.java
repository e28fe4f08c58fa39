/*
 * Builds an AWT applet, also runnable standalone through main, that pairs a tiling canvas (LEFT)
 * with a canvas showing its Fourier transform (RIGHT). init creates both canvases, the controls
 * and their listeners, and two 256-entry color lookup tables. Listeners write settings into fields
 * of LEFT or of this applet, while button presses go through the AWT 1.0 action method.
 * computeFourier sums one unit phasor per unique tiling point for each pixel of a 100, 200 or 300
 * pixel square, maps the magnitude through a lookup table and hands the image to RIGHT. openWindow
 * and closeWindow move the applet between its own frame and its parent container.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

public class JF3 extends Applet {
    static FourierCanvas RIGHT;
    static TilingCanvas LEFT;

    Button drawButton;
    Button ftButton;
    Button saveButton;
    
    static Scrollbar tilingScrollbar;
    static Scrollbar intensityScrollbar;
    static Scrollbar ftScaleScrollbar; 

    static CheckboxGroup foldGroup;
        
    Label spareLabelA; 
    Label spareLabelB; 
    Label tilingLabel; 
    Label intensityLabel;
    Label ftScaleLabel; 

    /**
     * main sets this before init; it decides whether the save button or the detach button is
     * added, and whether closing the frame exits the program.
     */
    static boolean standalone = false;

    Checkbox tilesBox = new Checkbox("tiles", true);
    Checkbox cbAtom   = new Checkbox("atoms", true);
    Checkbox ftBox    = new Checkbox("FT", true);
    Checkbox colorCodeBox = new Checkbox("use color code", false);

    /**
     * init fills and action checks indices 0 to 15, which cover the 5-fold to 20-fold labels.
     */
    Checkbox [] foldBoxes = new Checkbox[17]; 
    Color labelColor = new Color (245,245,245); 

    Choice intensityChoice, loopOrderChoice, mapChoice, shiftChoice;

    /**
     * Both tables map a level from 0 to 255 to an opaque ARGB pixel; init fills them at its end,
     * and computeFourier indexes them.
     */
    int [] hueTable  = new int [256];
    int [] grayTable = new int [256];
    boolean useColorCode = false;

    boolean unusedFlag = true;

    int spareCount = 10;
    int intensity = 10;
    int ftScale   =  2;   // FT scale factor
    int map = 0;          // 100x100, 200x200 or 300x300 pixel fourier transform 

    Frame frame;
    Container parentContainer;
    Button detachButton;
    Dimension savedSize;
    /**
     * Because the field is static and built in the static block, every instance writes its
     * progress text to the same field.
     */
    static TextField statusField;

    static{
	statusField = new TextField();
    }

    /**
     * Stores the current size and parent so that closeWindow can put the applet back, then shows a
     * 660x500 frame that holds the applet. When main calls this right after init, the applet has
     * not been added anywhere yet, so the stored parent is null.
     */
    void openWindow() {
	savedSize = new Dimension(size());
	parentContainer = getParent();

	frame = new Frame("JFourier3  (c)J.Doe, 1999");
	frame.show();

	frame.addComponentListener(new ComponentAdapter() {
	    public void componentResized(ComponentEvent e) {
	    }
	});
	frame.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		if (standalone) 
		    System.exit(0);
		else closeWindow();
	    }
	});	
	frame.resize(new Dimension(660,500)); 
	frame.add("Center",JF3.this);
	// The frame is already showing, so the added applet is laid out here.
	frame.validate();
	if(detachButton != null) detachButton.setLabel("attach applet");
	RIGHT.repaint ();
    }

    /**
     * Undoes openWindow. Clearing frame makes the next detach press open a new frame, and the
     * applet goes back into the stored parent at its stored size.
     */
    void closeWindow() {
	frame.remove(this);
	frame.dispose();
	frame = null;
	parentContainer.add("Center",this);
	resize(savedSize);
	parentContainer.show();
	if(detachButton != null) detachButton.setLabel("detach applet");
    }

    void saveImage(File file) {
	// The canvas composes the tiling and the FT inset in update, so it draws them into the image.
	BufferedImage image = new BufferedImage(RIGHT.getSize().width, RIGHT.getSize().height, BufferedImage.TYPE_INT_RGB);
	RIGHT.update(image.getGraphics());
	// A failed write is reported on standard output and in statusField, and it is not rethrown.
	try {
	    ImageIO.write(image, "png", file);
	} catch (IOException e) {
	    System.out.println("save failed: "+e);
	    statusField.setText("cannot save "+file.getName());
	}
    }

    /**
     * Every parameter (map, ftScale, intensity, intensity mode, color code) is read when this
     * runs, so changing a control takes effect only on the next transform. Cost grows with pixels
     * times points, so 300x300 is nine times the work of 100x100.
     */
    void computeFourier() {
	int i, n, statusStep;
	float imageSize;
	float twoPi = (float)(2 * Math.PI);

	imageSize = 100;
	if(map == 1) imageSize = 200;
	else
	    if(map == 2) imageSize = 300;

	// i is increased before it is used, so the first pixel gets index 0 and i doubles as the pixel
	// index.
	i = -1;
	float cosx, sinx, amplitude;
	int [] pixels = new int [(int)(imageSize*imageSize)];

	int points = LEFT.uniqueCount; 
	// Example: ftScale 2 and LEFT.scale 50 give scale 0.01, so a larger ftScale spreads the
	// pattern over more of the image.
	float  scale = 1.f/ftScale/(float)LEFT.scale; 
       
	int mode = 0;
	// Index 1 of intensityChoice is F*F, so mode 1 uses the squared magnitude and mode 0 the plain
	// magnitude.
	if(intensityChoice.getSelectedIndex() == 1) mode = 1;
	System.out.println("dim="+imageSize+"  map="+map); 

	int maxAmplitude = mode==0 ? points : points*points;

	// Status is updated every tenth of the pixels. For 100x100, statusStep is 1000 and the text
	// steps 0, 10, ... 90 %.
	statusStep =  (int)(imageSize*imageSize/10);

	// Because the inner loop runs over iy, i equals ix*imageSize+iy, so in the row-major
	// MemoryImageSource ix picks the row and iy the column.
	for (int ix = 0; ix < (int)imageSize; ix++)  {
	    // dx runs from -0.5 to just under 0.5 in steps of 1/imageSize; for 100 pixels, ix 0 gives
	    // -0.5, ix 50 gives 0 and ix 99 gives 0.49.
	    float dx = ix/imageSize - 0.5f;
	    for (int iy = 0; iy < (int)imageSize; iy++) {
		i++; if(i%statusStep == 0) 
		    statusField.setText("FT..."+Integer.toString((10*i)/statusStep)+" %");

		float dy = iy/imageSize   - 0.5f;
		cosx = 0;
		sinx = 0;
		for (n = 0; n < points; n++) {
		    float x = twoPi*(dx*(LEFT.uniquePoints [n][0]*scale) + 
				     dy*(LEFT.uniquePoints [n][1]*scale)); 
		    cosx += Math.cos(x);
		    sinx += Math.sin(x);
		}

		if(mode == 0)
		    amplitude = (float)Math.sqrt(cosx*cosx + sinx*sinx);
		else amplitude = cosx*cosx + sinx*sinx;

		// Each point adds a unit phasor, so the amplitude is at most points (or points squared for
		// F*F), which is what maxAmplitude divides out. Example: intensity 10, 100 points,
		// amplitude 10 in mode 0 gives 10*10/100*255 = 255.
		int level = (int)(intensity*amplitude/maxAmplitude*255);
		
		// Only the upper bound needs clamping because the amplitude is never negative. With no
		// points maxAmplitude is 0, the float division gives NaN and the cast turns it into
		// index 0.
		if(level > 255) level = 255;

		// level is between 0 and 255 here, so it indexes the 256-entry tables directly.
		if(useColorCode) pixels [i] = hueTable[level];
		else pixels[i]= grayTable[level];
		
	    }
	}
	// Offset 0 and scan width imageSize give one image row per imageSize entries of pixels.
	RIGHT.fourierImage=createImage(new MemoryImageSource((int)imageSize,(int)imageSize,pixels,0,(int)imageSize));
	System.out.println("FT done");
	statusField.setText("");	
	// Makes the new image visible and repaints RIGHT so that the inset appears.
	RIGHT.setFourierVisible (true); 
    }
    // ---------- end computeFourier -------------
    
    public boolean action (Event evt, Object arg) { 	
	// Each branch matches evt.target, handles the event and returns true; returning false leaves
	// unmatched events to other handlers.
	for(int i=0; i<16; i++) if(evt.target == foldBoxes[i]) {   // fold selection ?
	    // Box index i stands for a (5+i)-fold tiling, matching foldLabels.
	    LEFT.N = 5+i;
	    LEFT.randomizeColors ();
	    LEFT.setup ();
	    return true;
	}
	
	if (evt.target == ftButton) {  // FT button pressed
	    // The FT box is ticked so that it agrees with the inset that computeFourier makes visible.
	    ftBox.setState(true);
	    computeFourier();
	    return true;
	}

	if (evt.target == drawButton) {   // draw tiling pressed
	    LEFT.randomizeColors ();
	    LEFT.setup ();
	    return true;
	} else if (evt.target == detachButton && detachButton != null) {   // detach applet pressed 
	    if (frame == null) 
		openWindow();
	    else closeWindow();
	    return true;
	} else if (evt.target == saveButton) {   // save image pressed
	    // The save button is added only in standalone mode, where openWindow has already set
	    // frame, so the dialog has a parent frame.
	    FileDialog dialog = new FileDialog(frame, "save image", FileDialog.SAVE);
	    dialog.show();
	    // getFile is null when the dialog is cancelled.
	    if (dialog.getFile() != null) 
		saveImage(new File(dialog.getDirectory(), dialog.getFile()));
	    return true;
	}
	return false;
    }

    public void init() {
	// The canvases are created first because the listeners and the layout below refer to LEFT and
	// RIGHT.
	RIGHT = new FourierCanvas();
	LEFT  = new TilingCanvas();
	statusField.setEditable(false);
	statusField.setForeground(Color.blue);

	// With a visible amount of 1, an AWT scrollbar reaches at most max-1, so ftScale runs from 1
	// to 9. In the same way the tiling bar gives zoom 0.1 to 1.0 and intensity runs from 1 to 49.
	ftScaleScrollbar = new Scrollbar(Scrollbar.HORIZONTAL, ftScale, 1, 1, 10);
	ftScaleScrollbar.addAdjustmentListener(new AdjustmentListener() {
	    public void adjustmentValueChanged(AdjustmentEvent e) {
		ftScale = ftScaleScrollbar.getValue ();
		ftScaleLabel.setText("scale FT * "+Integer.toString(ftScale));
	    }
	});

	tilingScrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 10, 1, 1, 11);
	tilingScrollbar.addAdjustmentListener(new AdjustmentListener() {
	    public void adjustmentValueChanged(AdjustmentEvent e) {
		LEFT.zoom = tilingScrollbar.getValue ()/10.0f;
		tilingLabel.setText("scale tiling "+Integer.toString(tilingScrollbar.getValue ()));
	    }
	});

	intensityScrollbar = new Scrollbar(Scrollbar.HORIZONTAL, intensity, 1, 1, 50);
	intensityScrollbar.addAdjustmentListener(new AdjustmentListener() {
	    public void adjustmentValueChanged(AdjustmentEvent e) {
		intensity= intensityScrollbar.getValue ();
		intensityLabel.setText("intensity * "+Integer.toString(intensity));
	    }
	});

	intensityChoice = new Choice(); 
	intensityChoice.addItem("intensity ~ F");
	intensityChoice.addItem("intensity ~ F*F");
	// F*F is the default intensity mode.
	intensityChoice.select(1);
	
	shiftChoice = new Choice(); 
	shiftChoice.addItem("shift 1/n");
	shiftChoice.addItem("shift (n-1)/(2n)");
	shiftChoice.addItem("shift random");
	shiftChoice.select(0);
	shiftChoice.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) { 
		// LEFT.mode receives 0, 1 or 2 in the order of the shift options.
		LEFT.mode = shiftChoice.getSelectedIndex(); 
	    }	      
	});	

	mapChoice = new Choice(); 
	mapChoice.addItem("100 x 100 FT");
	mapChoice.addItem("200 x 200 FT");
	mapChoice.addItem("300 x 300 FT");
	mapChoice.select(0);
	mapChoice.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) { 
		map = mapChoice.getSelectedIndex(); 
	    }	      
	});	
	
	loopOrderChoice = new Choice(); 
	loopOrderChoice.addItem("loop order 1");
	loopOrderChoice.addItem("loop order 2");
	loopOrderChoice.addItem("loop order 3");
	loopOrderChoice.select(0);
	loopOrderChoice.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) { 
		// The selected index is shifted up, so LEFT.range runs from 1 to 3.
		LEFT.range = loopOrderChoice.getSelectedIndex()+1;
	    }	      
	});	
	
	String foldLabels[] = { 
	    "5-fold",  "6-fold",  "7-fold",  "8-fold",  "9-fold", "10-fold", "11-fold", "12-fold", 
	    "13-fold", "14-fold", "15-fold", "16-fold", "17-fold", "18-fold", "19-fold", "20-fold", 
	    "21-fold"
	}; 

	foldGroup = new CheckboxGroup ();
	Container boxPane = new Panel ();	
	// 19 rows hold the 16 fold boxes plus the tiles, atoms and FT checkboxes.
	boxPane.setLayout(new GridLayout(19,1));
									  
	for(int i=0; i<16;i++) {
	    foldBoxes[i] = new Checkbox(foldLabels[i], foldGroup, false);
	    boxPane.add(foldBoxes[i]);
	}

	// Marks the 10-fold box as selected; this changes only the checkbox state.
	foldBoxes[5].setState(true);	    
	boxPane.add(tilesBox);
	tilesBox.setForeground(Color.red);
	boxPane.add(cbAtom);
	cbAtom.setForeground(Color.red);

	boxPane.add(ftBox);
	ftBox.setForeground(Color.red);

	tilesBox.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		LEFT.showPolygons = tilesBox.getState();
		LEFT.setup ();
	    }
	});	
	cbAtom.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		LEFT.showDots = cbAtom.getState();
		LEFT.setup ();
	    }
	});
	ftBox.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		RIGHT.setFourierVisible(ftBox.getState());
	    }
	});
	
	colorCodeBox.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		useColorCode = colorCodeBox.getState();
	    }
	});
	
	ftButton    = new Button("Fourier transform" );
	drawButton  = new Button("draw tiling");
	detachButton = new Button("detach applet");
	saveButton = new Button("save image");
	tilingLabel = new Label ("scale tiling "+Integer.toString(tilingScrollbar.getValue ()), Label.CENTER);
	tilingLabel.setForeground(labelColor);
	intensityLabel = new Label ("intensity * "+Integer.toString(intensity), Label.CENTER);
	intensityLabel.setForeground(labelColor);
	ftScaleLabel = new Label ("scale FT * "+Integer.toString(ftScale), Label.CENTER);
	ftScaleLabel.setForeground(labelColor);

	Container rightPane = new Panel(); 
	// 17 rows match the 17 components added below, including the two empty spacer labels and the
	// final save or detach button.
	rightPane.setLayout(new GridLayout(17,1));

	rightPane.add(tilingLabel);
	rightPane.add(tilingScrollbar);
	rightPane.add(drawButton);
	rightPane.add(new Label(""));

	rightPane.add(intensityChoice);
	rightPane.add(loopOrderChoice);
	rightPane.add(shiftChoice);
	rightPane.add(mapChoice);
	rightPane.add(colorCodeBox);

	rightPane.add(intensityLabel);
	rightPane.add(intensityScrollbar);
	rightPane.add(ftScaleLabel);
	rightPane.add(ftScaleScrollbar);
	rightPane.add(statusField);

	rightPane.add(ftButton);
	rightPane.add(new Label(""));
	if (standalone) 
	    rightPane.add(saveButton);
	else rightPane.add(detachButton);

	Panel leftPane = new Panel(); 
	leftPane.setLayout(new BorderLayout());

	leftPane.setSize(new Dimension(150,470));

	leftPane.add("North", LEFT);
	leftPane.add("Center",rightPane);

	setLayout(new BorderLayout());
	setBackground(Color.lightGray);

	add("Center",RIGHT);
	add("West", leftPane);
	add("East", boxPane);
	
	for(int i = 0; i < 256; i++) {
	    // Integer division makes the gray ramp end at 254 for i 255, so the gray range is 0 to
	    // 254.
	    int red = 255*i/256;
	    int green =  255*i/256;
	    int blue  = 255*i/256;
	    int col = (255 <<24) + (red<<16) + (green <<8) + blue;
	    	    grayTable [i] =  col;

	    float hue;
	    // Hue falls from .666 (blue) at level 0 to 0 (red) at level 255. Levels 0 to 36 have a hue
	    // above .57, so their brightness is 1-hue, which rises from about .33 and dims the weakest
	    // levels.
	    hue  = (float)(.666-.666*i/255.); 
	    float sat = 1.f;
	    float brightness = 1.f; 
	    
	    if (hue > .57) brightness = 1.f - hue;
		
	    Color colorX = new Color(Color.HSBtoRGB(hue, sat, brightness));
			 
	    red = colorX.getRed();
	    green = colorX.getGreen();
	    blue  = colorX.getBlue();
	    col = (255 <<24) + (red<<16) + (green <<8) + blue;
	    hueTable [i] = col;
	}
    }
    
    public static void main(String[] args) {
	// Set before init so that init adds the save button instead of the detach button.
	standalone = true;
	Frame frame = new Frame("JFourier3");
	frame.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		System.exit(0);
	    }
	});
	JF3 jf3 = new JF3();
	jf3.init();
	// openWindow places the applet in a frame of its own, so it shows as a window without a
	// browser.
	jf3.openWindow();
    }
}
