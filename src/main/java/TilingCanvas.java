import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;

// Canvas that draws the tiling into an offscreen image
class TilingCanvas extends Canvas {
  Graphics offGraphics;
  Image offImage;

  // canvas dimensions
  int width,height;

  // maximum number of points to plot and plotted points
  int maxPoints=10000;
  float[][] rawPoints=new float[maxPoints][2];
  float[][] uniquePoints;
  int uniqueCount=0;
  int rawCount,radius;
 
  // coloring and display styles
  Color background=Color.black;
  Color accentColor=Color.blue;
  Color lineColor=Color.black;
  Color dotColor;
  Color[] palette=new Color[20];

  float zoom=1F;
  float degToRad=(float)(Math.PI/180);
  
  // draw dots at the tile vertices if showDots is set to true 
  boolean showDots=true;

  // and fill the tiles if showPolygons is set to true
  boolean showPolygons=true;
  
  // current lattice generation parameters...
  
  // center of display
  int centerX,centerY;

  double pi=Math.PI;
  int range=1,gridSize=50,halfOffset;

  // number of directions in the lattice
  int N=10;
  int count;
  
  // phases and offsets
  int mode=0;
  double baseValue;
  double[] translation=new double[2];
  double[] phase=new double[20];
  double[] shift=new double[20];
  
  // generating vectors
  double[][] basis=new double[2][2];
  double[][] inverse=new double [2][2];
  
  // lattice indices
  int[] coords=new int[gridSize];
  
  // unit vectors along generating directions
  double[][] directions=new double[gridSize][gridSize];
  
  // indices of the pair of directions spanning the current tiles
  int firstDir,secondDir;
  double scale;
  double scaleY;

  double offset=0.0;

  // largest angle between directions, in degrees
  double maxAngle;

  // angle between neighbouring directions, in degrees
  double angleStep;
  double half;
  
  boolean flag;

  // drawing objects
  Polygon polygon;
  int fill;
  
  public TilingCanvas() { }

  public void drawDot(Graphics brush,float x,float y,float radius) {
    brush.drawOval((int)(x-radius),(int)(y-radius),(int)(2*radius),(int)(2*radius));
  }

  public void fillDot(Graphics brush,float x,float y,float radius) {
    brush.fillOval((int)(x-radius),(int)(y-radius),(int)(2*radius),(int)(2*radius));
  }

  int roundToInt(double x) { return (int)Math.round(x); }

  // returns true when N is odd
  boolean isOdd(int N) {
    if (N%2==0) return false;
    else return true;
  }

  int floorToInt(double x) {
    // The cast truncates toward zero, so negative values with a fraction step down one: -1.5 gives
    // -2, while -2 stays -2.
    int n=(int)x;
    if (x<n) n--;
    return n;
  }

  public void randomizeColors() {
    // Only the first 13 palette entries are randomized.
    for (int i=0;i<13;i++) palette[i]=new Color((int)(Math.random()*255),(int)(Math.random()*255),(int)(Math.random()*255));
    lineColor=new Color((int)(Math.random()*255),(int)(Math.random()*255),(int)(Math.random()*255));
    dotColor=new Color((int)(Math.random()*255),(int)(Math.random()*255),(int)(Math.random()*255));
  }

  void computeBaseValue() {
    // For N=10, mode 0 gives 0.1 and mode 1 gives 0.45. In mode 2, generateTiling replaces the
    // phases with per-direction random values.
    if (mode==0) baseValue=1.0/N;
    if (mode==1) baseValue=(N-1.0)/(2.0*N);
    if (mode==2) baseValue=Math.random();
  }

  public void setup() {
    computeBaseValue();
    width=JF3.RIGHT.getSize().width;
    height=JF3.RIGHT.getSize().height;
    offImage=createImage(width,height);
    offGraphics=offImage.getGraphics();
    centerX=(int)(width/2.0);
    centerY=(int)(height/2.0);
    offGraphics.setColor(background);
    offGraphics.fillRect(0,0,width,height);
    generateTiling();
    JF3.RIGHT.requestRedraw();
  }

  void generateTiling() {
    count=N;
    // rawCount starts at -1 so it always holds the index of the last stored vertex, not a count.
    rawCount=-1;
    if (isOdd(count)) halfOffset=(int)Math.round((count-1)/2.0);
    else halfOffset=Math.round((count-2)/2);
    if (isOdd(count)) half=(count-1)/2.0;
    else half=(count-2)/2.0;
    // Both values are in degrees. For N=10, half=4 and angleStep=36, so maxAngle=144.
    maxAngle=2.0*pi/count*half/degToRad;
    angleStep=2.0*pi/count/degToRad;
    scale=zoom;
    if (mode<2) {
      for (int n=0;n<count;n++) {
        phase[n]=baseValue;
        shift[n]=0;
      }
    }
    if (mode==2) {
      for (int n=0;n<count;n++) {
        phase[n]=Math.random();
        shift[n]=0;
      }
    }
    for (int k=0;k<count;k++) {
      directions[k][0]=Math.cos(k*2*pi/count);
      directions[k][1]=Math.sin(k*2*pi/count);
    }
    for (firstDir=0;firstDir<count-1;firstDir++) {
      for (secondDir=firstDir+1;secondDir<count;secondDir++) {
        // When N is even (isOdd false), direction firstDir+N/2 points exactly opposite firstDir,
        // so the pair is parallel and the basis determinant would be zero; that pair is skipped.
        if (isOdd(count) || (!isOdd(count) && (secondDir!=firstDir+count/2))) {
          for (int i=0;i<2;i++) {
            basis[0][i]=directions[firstDir][i];
            basis[1][i]=directions[secondDir][i];
          }
          invertBasis();
          translation[0]=phase[firstDir]+shift[firstDir];
          translation[1]=phase[secondDir]+shift[secondDir];
          drawLattice();
        }
      }
    }
    collectUniquePoints();
    drawPoints();
  }

  void invertBasis() {
    double[][] product=new double[2][2];
    double det=basis[0][0]*basis[1][1]-basis[1][0]*basis[0][1];
      inverse[0][0]=basis[1][1]/det;
      inverse[0][1]=-basis[0][1]/det;
    inverse[1][0]=-basis[1][0]/det;
      inverse[1][1]=basis[0][0]/det;
    for (int i=0;i<2;i++) {
      for (int j=0;j<2;j++) {
          product[i][j]=0;
          for (int m=0;m<2;m++) product[i][j]+=inverse[i][m]*basis[m][j];
      }
    } 
  }

  public void drawLattice() {
    double[] lineValues=new double[2];
    double[] pt0=new double[2];
    double value;
    for (int m=-range;m<=range;m++) {
      for (int n=-range;n<=range;n++) {
        // Since basis*pt0 = lineValues, pt0 is where grid line m of firstDir meets grid line n of
        // secondDir, each line shifted by its direction's phase.
        lineValues[0]=m-translation[0];
        lineValues[1]=n-translation[1];
        pt0[0]=inverse[0][0]*lineValues[0]+inverse[0][1]*lineValues[1];
        pt0[1]=inverse[1][0]*lineValues[0]+inverse[1][1]*lineValues[1];
        for (int k=0;k<count;k++) {
          value=directions[k][0]*pt0[0]+directions[k][1]*pt0[1]+phase[k]+shift[k];
          // Places the intersection between grid lines in every other direction. The two spanning
          // directions are overwritten next with m and n, because the point lies exactly on those
          // lines.
          coords[k]=floorToInt(value)+1;
        }
        coords[firstDir]=m;
        coords[secondDir]=n;
        drawTile();
      }
    }
  }

  float square(double x) { return (float) (x*x); }

  public void drawTile() {
    double[] px=new double[4];
    double[] py=new double[4];
    int[] sx=new int[4];
    int[] sy=new int[4];
    boolean draw=true;
    double[] e1=new double[2];
    double[] e2=new double[2];
    double[] midVector=new double[2];
    double corner=0;
    double nu=0,px0=0,py0=0;
    for (int n=0;n<count;n++) {
      // The tile's anchor vertex is the sum of each direction scaled by its grid index.
      px0+=directions[n][0]*coords[n];
      py0+=directions[n][1]*coords[n];
    }
    int cornerIndex=-1;
    for (int n=0;n<2;n++) {
      for (int m=0;m<2;m++) {
        cornerIndex++;
        // The corners are stored at index 2n+m: 0 is the anchor, 1 adds basis[1], 2 adds basis[0]
        // and 3 adds both.
        px[cornerIndex]=(px0+basis[0][0]*n+basis[1][0]*m)*scale;
        py[cornerIndex]=(py0+basis[0][1]*n+basis[1][1]*m)*scale;
      }
    }
    // The factor 30 converts lattice units to pixels. Only tiles whose anchor lies within half the
    // width of the centre are kept.
    double distanceToOrigin=Math.sqrt(square(30*px[0])+square(30*py[0]));
    if (distanceToOrigin<width/2) {
      for (int mn=0;mn<4;mn++) {
        sx[mn]=(int)Math.round(px[mn]*30+centerX);
        sy[mn]=(int)Math.round(py[mn]*30+centerY);
        // Once maxPoints vertices are stored, further vertices are dropped, but their tiles are
        // still drawn.
        if (rawCount<maxPoints-1) { rawCount++; rawPoints[rawCount][0]=(float)(px[mn]*30); rawPoints[rawCount][1]=(float)(py[mn]*30); }
      }
      // The dot radius is a quarter of the first edge's pixel length. A zero result keeps the
      // previous radius.
      int newRadius=(int)(Math.sqrt(square(sx[1]-sx[0])+square(sy[1]-sy[0]))*0.25);
      if (newRadius>0) radius=newRadius;
      if (draw && showPolygons) {
          e1[0]=px[1]-px[0]; e1[1]=py[1]-py[0];
          nu=Math.sqrt(e1[0]*e1[0]+e1[1]*e1[1]);
          e1[0]=e1[0]/nu;
        e1[1]=e1[1]/nu;
          e2[0]=px[2]-px[0]; e2[1]=py[2]-py[0];  
        nu=Math.sqrt(e2[0]*e2[0]+e2[1]*e2[1]);
          e2[0]=e2[0]/nu;
        e2[1]=e2[1]/nu;
        corner=Math.acos(e1[0]*e2[0]+e1[1]*e2[1]);
        if (corner<0) corner=pi+corner;
          // The colour index is the corner angle in steps of angleStep. For N=10, a 72° corner
          // gives k=2, so congruent tiles share a colour.
          int k=(int)Math.round(corner/degToRad/angleStep);
          offGraphics.setColor(palette[k]);
          polygon=new Polygon();
          polygon.addPoint(sx[0],sy[0]);
          polygon.addPoint(sx[1],sy[1]);
          // Corner order 0,1,3,2 traces the outline without crossing the diagonal.
          polygon.addPoint(sx[3],sy[3]);
          polygon.addPoint(sx[2],sy[2]);
          offGraphics.fillPolygon(polygon);
          offGraphics.setColor(lineColor);
          offGraphics.drawPolygon(polygon);
        }
    }
  }

  void drawPoints() {
    if (showDots) {
      for (int i=0;i<uniqueCount;i++) {
        offGraphics.setColor(dotColor);
        fillDot(offGraphics,centerX+uniquePoints[i][0],centerY+uniquePoints[i][1],radius);
        offGraphics.setColor(Color.black);
        drawDot(offGraphics,centerX+uniquePoints[i][0],centerY+uniquePoints[i][1],radius);
      }
    }
  }

  public void collectUniquePoints() {
    int pixels=3;
    uniqueCount=-1;
    uniquePoints=new float[rawCount+1][2];
    boolean plot;
    System.out.println("n0="+rawCount+"  rad="+radius);
    double distanceToCenter;
    int spanLimit=width/2;
    for (int j=0;j<=rawCount;j++) {
      plot=true;
      for (int i=0;i<=uniqueCount;i++) {
        // A vertex within 3 pixels of one already kept is treated as the same point. This
        // comparison is linear per vertex, so quadratic overall.
        if (Math.sqrt(square(uniquePoints[i][0]-rawPoints[j][0])+square(uniquePoints[i][1]-rawPoints[j][1]))<pixels) {
          plot=false;
        }
      }
      distanceToCenter=Math.sqrt(square(rawPoints[j][0])+square(rawPoints[j][1]));
      if (distanceToCenter>spanLimit) plot=false;
      if (plot) {
        uniqueCount++;
        uniquePoints[uniqueCount][0]=rawPoints[j][0];
        uniquePoints[uniqueCount][1]=rawPoints[j][1];
      }
    }
    // Turns the last used index into a count.
    uniqueCount++;
    System.out.println("nXY="+uniqueCount);
    JF3.statusField.setText(Integer.toString(uniqueCount)+" points");
  }
}
