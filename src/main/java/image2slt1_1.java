/*
 * Turns an image into a height-mapped quad mesh, shows it in 3D with Processing, and writes it to
 * an STL file on request. setup loads the image, shrinks its longer side to 160 pixels and fills
 * the height grid with checkPixels. draw eases the view toward target angles, redraws one quad per
 * pixel cell each frame, and calls rec once recording is requested and both angles reach zero.
 * ControlP5 controls call the methods that share their names, such as extrusion, largeur, zoom,
 * border and Generate; these change the shared fields extru, ratio, meshSize, inverse and img, and
 * checkPixels rebuilds val from them.
 */
import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.DropdownList;
import controlP5.Slider;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;

import processing.core.PApplet;
import processing.core.PImage;

public class image2slt1_1 extends PApplet {

  //declarations//

  ControlP5 controlP5;

  // plot variables
  PImage img;
  boolean record, inverse;
  boolean base = true;
  /**
   * rotX and rotY are the angles drawn; rotXT and rotYT are the targets that keys, drags and
   * Generate change, and draw eases toward them.
   */
  float rotY = 45, rotX = 0, rotYT , rotXT = 30;

  int meshSize = 6, resX, resY, resZ;
  float ratio;
  float[][] val;
  boolean preloaded = false;
  String filename = "example.png";

  // interface variables
  boolean showGrid = true, start = false;
  float extru = 100;
  DropdownList menu;


  public void setup() {
    size(screen.width, screen.height, OPENGL);
    makeControls();
    imageMode(CENTER);

    img =loadImage(filename);
    preloaded = true;
    if (img == null) preloaded = false;
    
    if(preloaded){
      if(img.width>img.height){
        img.resize(160,0);
      } else{
        img.resize(0,160);
      }
      resX = img.width;
      resY = img.height;
      
      resZ = 20;
      // ratio is pixels per millimetre: a 320x200 image becomes 160x100, so ratio = 160/80 = 2,
      // and the sliders read 80 mm wide, 50 mm long and 10 mm extrusion.
      ratio = resX/80.0f;
      zsize.setValue(resZ/ratio);
      xsize.setValue(resX/ratio);
      ysize.setValue(resY/ratio);
      val = new float[resX][resY];
      checkPixels();
    }
  }

  public void draw() {
    start = true;
    checkPixels();
    background(0);

    // Each frame moves a fifth of the remaining gap: 0 toward 30 goes 6, 10.8, 14.6 and so on,
    // then snaps once within 1. The snap is what lets the exact zero test for recording ever pass.
    if (rotXT != rotX ) {
      rotX += (rotXT - rotX)/5;
      if (abs(rotX - rotXT)<1) rotX = rotXT;
    }

    if (rotYT != rotY ) {
      rotY += (rotYT - rotY)/5;
      if (abs(rotY - rotYT)<1) rotY = rotYT;
    }


    if (preloaded) {
      if (record) if (rotX == 0 && rotY == 0) {
        rec();
      }

      pushMatrix();
      translate(5*width/8, height/2, -resX);
      rotateY(radians( rotY ));
      rotateX(radians( rotX ));
      colorMode(HSB, 255);
      // i runs from -resX/2 to resX/2-2, so with resX = 160 the column index i+80 spans 0..158 and
      // the i+1 corner reaches 159, the last column, without leaving the array.
      for (int i = -resX/2; i < resX/2 - 1; i++) {
        for (int j = -resY/2; j < resY/2 -1; j++) {
          beginShape();

          noFill();
          // Hue is half the height, so taller cells shift colour along the HSB wheel.
          stroke(val[i + resX/2][j + resY/2]/2, 255, 255);
          if (record) {
            if (rotX == 0 && rotY == 0) {
              colorMode(HSB, 255);
              fill(val[i + resX/2][j + resY/2]/2, 255, 255);
            }
          }
          vertex(( i )*meshSize/ratio, ( j )*meshSize/ratio, val[i + resX/2][j + resY/2]);
          vertex(( i + 1)*meshSize/ratio, ( j )*meshSize/ratio, val[i + resX/2 + 1][j + resY/2]);
          vertex(( i + 1)*meshSize/ratio, ( j + 1)*meshSize/ratio, val[i + resX/2 + 1][j + 1 + resY/2]);
          vertex(( i )*meshSize/ratio, ( j + 1)*meshSize/ratio, val[i + resX/2][j + 1 + resY/2]);

          endShape(CLOSE);
        }
      }
      view();
      popMatrix();

    }
    hud();
  }

  public void keyPressed() {
    println(keyCode);
    switch(keyCode) {
    // keyCode 32 is the space bar; it starts a recording just as the Generate button does.
    case 32:
      println("RECORD");
      record = true;
      rotXT = 0;
      rotYT = 0;
      println("RECORD");
      break;
    case RIGHT: 
      rotYT += 15; 
      break;
    case LEFT: 
      rotYT += -15; 
      break;
    case UP: 
      rotXT += 15; 
      break;
    case DOWN: 
      rotXT += -15; 
      break;
    }
  }

  public void checkPixels() {
    for (int i = 0; i < resX; i++) {
      for (int j = 0; j < resY; j++) {
        // Dark pixels stand tallest unless inverse is set. With extru 10 and meshSize 6, black
        // gives 255*10*6/255 = 60 and white gives 0.
        if (!inverse)  val[i][j] = (-brightness(img.get(i, j)) +255)*extru*meshSize/255;
        else val[i][j] = (brightness(img.get(i, j)))*extru*meshSize/255;
      }
    }
  }

  /**
   * Heights are recomputed at meshSize 1, so the file is written at millimetre scale rather than
   * at the zoom level on screen. meshSize is restored afterwards, and the checkPixels call in the
   * next draw brings val back to the screen scale.
   */
  public void rec() {
    // The file is named after the image plus the hour, minute and second, so repeated exports do
    // not share a name.
    beginRaw("unlekker.data.STL", filename + "_" + hour() +"_"+ minute() +"_" + second() + ".stl");
    println("begin");
    int meshSizeBAK = meshSize;
    meshSize = 1;
    checkPixels();
    colorMode(HSB, 255);
    for (int i = -resX/2; i < resX/2 - 1; i++) {
      for (int j = -resY/2; j < resY/2 -1; j++) {
        beginShape();

        noFill();
        stroke(val[i + resX/2][j + resY/2]/2, 255, 255);
        if (record) {
          if (rotX == 0 && rotY == 0) {
            colorMode(HSB, 255);
            fill(val[i + resX/2][j + resY/2]/2, 255, 255);
          }
        }
        // x is negated here, unlike draw, which mirrors the exported mesh left to right.
        vertex((- i )*meshSize/ratio, ( j )*meshSize/ratio, val[i + resX/2][j + resY/2]);
        vertex((-( i + 1))*meshSize/ratio, ( j )*meshSize/ratio, val[i + resX/2 + 1][j + resY/2]);
        vertex((-( i + 1))*meshSize/ratio, ( j + 1)*meshSize/ratio, val[i + resX/2 + 1][j + 1 + resY/2]);
        vertex((- i )*meshSize/ratio, ( j + 1)*meshSize/ratio, val[i + resX/2][j + 1 + resY/2]);

        endShape(CLOSE);
      }
    }
    endRaw(); 
    record = false;
    meshSize = meshSizeBAK;
  }

  public void mouseDragged() {
    // Drags over the control panel on the left (x up to 200) are ignored. A horizontal drag adds
    // its pixel distance to the yaw target, and a vertical drag subtracts its distance from the
    // pitch target.
    if (mouseX >200) {
      if (pmouseX < mouseX)
        rotYT = rotYT + (mouseX - pmouseX);
      else rotYT = rotYT - (pmouseX - mouseX);

      if (pmouseY < mouseY) 
        rotXT = rotXT - (mouseY - pmouseY);
      else  rotXT = rotXT + (pmouseY - mouseY);
    }
  }

  public void mouseWheel(int amount) {
    // Each wheel notch changes zoom by 2, clamped to 1..20; 19 plus one notch gives 21, which is
    // cut back to 20.
    meshSize = meshSize + amount*2;
    meshSize = max(meshSize, 1);
    meshSize = min(meshSize, 20);
    zoomSlider.setValue(meshSize);
  }

  boolean frein = false ;

  Slider ysize, xsize, zsize, zoomSlider;
  File dir;


  // interface
  public void makeControls() {
    addMouseWheelListener(new MouseWheelListener() { 
      public void mouseWheelMoved(MouseWheelEvent evt) { 
        mouseWheel(evt.getWheelRotation());
      }
    }
    ); 

    controlP5 = new ControlP5(this);    

    // Extrusion Slider
    controlP5.addSlider("extrusion", 0, 80, 10, 25, 285, 150, 15);
    zsize  = ((Slider)controlP5.controller("extrusion"));
    zsize.setLabel ( "extrusion ( mm )" );
    // 81 tick marks over 0..80 give one stop per whole millimetre; the 101 marks below do the same
    // for 0..100.
    zsize.setNumberOfTickMarks(81);

    // Width Slider
    controlP5.addSlider("largeur", 0, 100, 80, 25, 310, 150, 15);
    xsize  = ((Slider)controlP5.controller("largeur"));
    xsize.setLabel ( "largeur ( mm )" );
    xsize.setNumberOfTickMarks(101);

    // Length Slider
    controlP5.addSlider("longueur", 0, 100, 80, 25, 335, 150, 15);
    ysize  = ((Slider)controlP5.controller("longueur"));
    ysize.setLabel ( "longueur ( mm )" );
    ysize.setNumberOfTickMarks(101);

    // Inversion toggle
    controlP5.addToggle("inversion", false, 25, 365, 15, 15);

    // border toggle
    controlP5.addToggle("border", false, 75, 365, 15, 15);

    // Zoom Slider
    controlP5.addSlider("zoom", 1, 20, 7, 25, 430, 150, 15);
    zoomSlider  = ((Slider)controlP5.controller("zoom"));

    // Grid Toggle
    controlP5.addToggle("grid", false, 25, 460, 15, 15);

    // Generate button
    controlP5.addBang("Generate", 25, 540, 15, 15);

    // GUI
    menu = controlP5.addDropdownList("myList", 25, 120, 150, 120);
    menu.setItemHeight(18);
    menu.setBarHeight(15);
    menu.captionLabel().toUpperCase(true);
    menu.captionLabel().set("SOMETHING ELSE ...");
    menu.captionLabel().style().marginTop = 3;
    menu.valueLabel().style().marginTop = 3;
    createFolderMenu(); 

  }

  public void extrusion(float extru) {
    this.extru = extru;
    println("Setting ZHeight to " + extru);
  }

  public void largeur(float value) {
    // Keeps the aspect ratio: with resX 160, a width of 80 gives ratio 2, so the length slider is
    // set to resY/2.
    ratio = resX/value;
    ysize.setValue(resY/ratio);
    println("Setting XLength to " + value );
  }

  public void longueur(float value) {
    ratio = resY/value;
    xsize.setValue(resX/ratio);
    println(extru/ratio);
    println("Setting YLength to " + value );
  }

  public void zoom(int value) {
    meshSize = value;
    checkPixels();
    println("Setting Zoom to " + value );
  }

  /**
   * Only the dropdown list raises group events here, and its string value is the chosen file name
   * from the data folder.
   */
  public void controlEvent(ControlEvent theEvent) {
    if (theEvent.isGroup()) {
      println(theEvent.group().stringValue() + " from ");
      filename = theEvent.group().stringValue();

      img =loadImage(filename);
      if (img == null) { preloaded = false; resX = resY = 0; }
      else preloaded = true;
      if(preloaded){
        imageMode(CENTER);
        if(img.width>img.height){
          img.resize(160,0);
        } else{
          img.resize(0,160);
        }

        resX = img.width;
        resY = img.height;
        // Reapplies the current width slider so ratio matches the new image's pixel count.
        largeur(xsize.getValue());
        val = new float[resX][resY];
        checkPixels();
      }

    }
  }

  public void inversion(boolean theFlag) {
    if (theFlag) inverse = true;
    else inverse = false;
    checkPixels();
    println("Invert Colors");
  }

  public void base(boolean theFlag) {
    if (theFlag) base = true;
    else base = false;
    checkPixels();
    println("Show/Hide Colors");
  }

  public void grid(boolean theFlag) {
    if (theFlag) showGrid = true;
    else showGrid = false;
  }

  public void border(boolean theFlag) {
    // Index arithmetic on the flat pixel array: i % width == 0 is the left column, i < width the
    // top row, and i > length - width the bottom row. Setting pixels[i-1] at each new row start
    // blackens the last pixel of the previous row. The very last pixel falls in the bottom-row
    // test.
    if (theFlag && img == null) return;
    if (theFlag) {
      img.loadPixels();
      for (int i = 0; i < img.pixels.length; i++) {
        //Set left border to BLACK
        if (i % img.width == 0) {
         img.pixels[i] = color(0,0,0);
        }
        //Set top border to BLACK
        if (i < img.width) {
         img.pixels[i] = color(0,0,0);
        }
        //Set bottom border to BLACK
        if (i > img.pixels.length - img.width) {
         img.pixels[i] = color(0,0,0);
        }
        //Set right border to BLACK
        if (i % img.width == 0 && i > 0) {
         img.pixels[i - 1] = color(0,0,0);
        }
      }
      img.updatePixels();
      checkPixels();
    } else {
      // Turning the border off reloads the file, because painting the border wrote over the
      // original pixels.
      img =loadImage(filename);
      if (img == null) { preloaded = false; resX = resY = 0; }
      else preloaded = true;
      if(preloaded){
        if(img.width>img.height){
          img.resize(160,0);
        } else{
          img.resize(0,160);
        }

        resX = img.width;
        resY = img.height;
        val = new float[resX][resY];
        checkPixels();
      }
    }
    println("Set Borders");
  }

  public void Generate() {
    println("Start Recording");
    record = true;
    rotXT = 0;
    rotYT = 0;
  }

  String[] children = {};

  // This method will add items to the menu by reading the files of the data folder
  public void createFolderMenu() {

    dir = new File(sketchPath+"/data");
    String[] files = dir.list();
    if (files != null) {
      for (int i=0; i< files.length; i++) {
        String filename = files[i]; 
        //list only the jpg jpeg or png files
        String fileChunks[] = split(filename, ".");
        if (fileChunks.length>1) {
          if (fileChunks[1].equals("jpg") || fileChunks[1].equals("jpeg") || fileChunks[1].equals("png")) {
            menu.addItem(filename, i);
          } 
        }
      }
    }
  }

  public void view() {
    if (showGrid) { 
      stroke(255);
      strokeWeight( 2 );
      line(-1000, 0, 1000, 0); //pour la largeur
      line(0, -1000, 0, 1000); //pour la longueur

      strokeWeight( 1 );
      // Grid lines run every 10*meshSize from -50 to +50 steps, which is 11 lines each way, so the
      // grid scales with zoom.
      for (int j = -50*meshSize; j <= 50*meshSize; j += 10*meshSize )
        line( j, -50*meshSize, j, 50*meshSize );
      for (int k = -50*meshSize; k <= 50*meshSize; k += 10*meshSize )
        line( -50*meshSize, k, 50*meshSize, k );


      pushMatrix();
      // Turning 90 degrees about X stands the height gauge upright along the extrusion axis. The
      // inner 180 degree turns keep the mm labels readable, and the turn about Y repeats the gauge
      // on the other side.
      rotateX(radians( 90 ));

      line(0, 0, 0, 1000); //pour le epaisseur
      line(-60*meshSize, 0, -60*meshSize, extru*meshSize);
      line(60*meshSize, 0, 60*meshSize, extru*meshSize);
      line(-60*meshSize, extru*meshSize, 60*meshSize, extru*meshSize);
      fill(255);
      strokeWeight( 1 );
      pushMatrix();
      rotateX(radians( 180 ));
      textSize(20);
      
      text(str(PApplet.parseInt(extru))+" mm", -60*meshSize, -extru*meshSize-20);
      popMatrix();
      stroke(255);
      rotateY(radians( 90 ));
      line(0, 0, 0, 1000); //pour le epaisseur
      line(-60*meshSize, 0, -60*meshSize, extru*meshSize);
      line(60*meshSize, 0, 60*meshSize, extru*meshSize);
      line(-60*meshSize, extru*meshSize, 60*meshSize, extru*meshSize);

      fill(255);
      strokeWeight( 1 );
      pushMatrix();
      rotateX(radians( 180 ));
      textSize(20);
      text(str(PApplet.parseInt(extru))+" mm", -60*meshSize, -extru*meshSize-20);
      popMatrix();
      stroke(255);
      popMatrix();
    }
    textSize(14);
  }

  public void hud() {
    fill(255);
    // Labels and separator lines are placed by hand to line up with the control positions set in
    // makeControls.
    text("image2stl v1.1", 5.5f*width/6, height-50);
    text("DATA FOLDER :", 25, 95);
    stroke(255);
    line(18, 235, 18, 85);
    text("SHAPE CONTROLERS :", 25, 275);
    line(18, 265, 18, 345);
    text("VIEW CONTROLERS :", 25, 420);
    line(18, 410, 18, 490);
    text("GENERATE .STL :", 25, 530);
    line(18, 520, 18, 570);
  }

  static public void main(String[] passedArgs) {
    // --present runs the sketch full screen on a black background.
    String[] appletArgs = new String[] { "--present", "--bgcolor=#000000", "--stop-color=#000000", "image2slt1_1" };
    PApplet.main(appletArgs);
  }
}
