/*
 * Drives the running sketch with real screen input and checks its public fields and the screen.
 * start writes the test folder, points user.dir at it, runs main and polls the AWT frames for the
 * sketch. The static fields then serve every test, and EmptyFolderTest through start and frames.
 * Tests run in name order, and each inherits the state earlier ones left (mesh size, extrusion,
 * model size, picture), so their expected numbers depend on that order.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The sketch started as its main starts it, in a folder of the test's own, and used with real
// mouse and key input at the controls' places. Its data/example.png is 320x160, the left half black
// and the right half white, so it is loaded as 160x80.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SketchTest {

  /**
   * A fresh temporary directory under target for each start; iExportStl looks for the .stl file in
   * it.
   */
  static File folder;
  static image2slt1_1 sketch;
  static Robot robot;

  @BeforeClass
  public static void startWithPictures() throws Exception {
    start(true);
  }

  /**
   * With pictures, data also holds x.PNG, a black 100x200 two.jpeg and an empty notes.txt, so
   * jPictureList can check which of them are listed.
   */
  static image2slt1_1 start(boolean pictures) throws Exception {
    folder = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "sketch").toFile();
    if (pictures) {
      File data = new File(folder, "data");
      data.mkdir();
      BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
      for (int x = 160; x < 320; x++) for (int y = 0; y < 160; y++) image.setRGB(x, y, 0xffffff);
      ImageIO.write(image, "png", new File(data, "example.png"));
      ImageIO.write(image, "png", new File(data, "x.PNG"));
      ImageIO.write(new BufferedImage(100, 200, BufferedImage.TYPE_INT_RGB), "jpg", new File(data, "two.jpeg"));
      new File(data, "notes.txt").createNewFile();
    }
    // Set before main so the sketch runs in the test's folder.
    System.setProperty("user.dir", folder.getPath());
    image2slt1_1.main(new String[0]);
    robot = new Robot();
    // Polls every 50 ms, at most 200 times, through each AWT frame's direct components.
    for (int i = 0; i < 200 && sketch == null; i++) {
      Thread.sleep(50);
      for (Frame frame : Frame.getFrames())
        for (Component component : frame.getComponents())
          if (component instanceof image2slt1_1) sketch = (image2slt1_1) component;
    }
    frames(5);
    return sketch;
  }

  /**
   * Waits until frameCount grows by count, checking every 25 ms. After 600 checks it returns
   * anyway and leaves failure to the caller's assertions. From frameCount 40 with count 3, it
   * returns at 43.
   */
  static void frames(int count) throws InterruptedException {
    int end = sketch.frameCount + count;
    for (int i = 0; i < 600 && sketch.frameCount < end; i++) Thread.sleep(25);
  }

  static void click(int x, int y) throws InterruptedException {
    robot.mouseMove(x, y);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    // Three frames so the press is handled and redrawn before the caller asserts.
    frames(3);
  }

  static void drag(int x, int y, int toX, int toY) throws InterruptedException {
    robot.mouseMove(x, y);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    // Moves in whole-number steps: drag(400, 700, 500, 650) passes (420, 690), (440, 680) and on
    // to (500, 650).
    for (int step = 1; step <= 5; step++) robot.mouseMove(x + (toX - x) * step / 5, y + (toY - y) * step / 5);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    frames(3);
  }

  // Opens the DATA FOLDER list and clicks its row.
  static void choose(int row) throws InterruptedException {
    click(100, 127);
    // Rows lie 18 pixels apart under the bar at y 127: row 0 at 144, row 2 at 180.
    click(100, 144 + 18 * row);
  }

  // The pixels of the screen that are not black.
  static int lit(int x, int y, int w, int h) {
    BufferedImage shot = robot.createScreenCapture(new Rectangle(x, y, w, h));
    int count = 0;
    for (int i = 0; i < w; i++) for (int j = 0; j < h; j++) if ((shot.getRGB(i, j) & 0xffffff) != 0) count++;
    return count;
  }

  /**
   * Indexed x first, like the picture, as gBorder pairs it with img.get(159, 40).
   */
  static float height(int i, int j) {
    return sketch.val[i][j];
  }

  @Test
  public void aStart() {
    assertTrue(sketch.preloaded);
    assertEquals(160, sketch.resX);
    assertEquals(80, sketch.resY);
    assertEquals(10, sketch.extru, 0);
    assertEquals(80, sketch.xsize.getValue(), 0);
    assertEquals(40, sketch.ysize.getValue(), 0);
    // The black corner stands extrusion times mesh size high: 10 x 6.
    assertEquals(10 * 6, height(0, 0), 0.001);
    assertTrue("mesh", lit(200, 0, 1080, 1024) > 5000);
    assertTrue("controls and HUD", lit(0, 80, 200, 500) > 1000);
  }

  @Test
  public void bTurnView() throws Exception {
    robot.mouseMove(800, 500);
    float turnY = sketch.rotYT;
    robot.keyPress(KeyEvent.VK_RIGHT);
    robot.keyRelease(KeyEvent.VK_RIGHT);
    frames(3);
    // The key moves the target rotYT by 15 at once; rotY follows over frames.
    assertEquals(turnY + 15, sketch.rotYT, 0);
    frames(30);
    assertEquals(turnY + 15, sketch.rotY, 0);
    drag(400, 700, 500, 650);
    assertTrue(sketch.rotYT > turnY + 15);
    float turnX = sketch.rotXT;
    turnY = sketch.rotYT;
    // Starting at x 60, on the controls, this drag must leave both target angles alone.
    drag(60, 700, 190, 800);
    assertEquals(turnY, sketch.rotYT, 0);
    assertEquals(turnX, sketch.rotXT, 0);
  }

  @Test
  public void cZoom() throws Exception {
    robot.mouseMove(800, 500);
    int size = sketch.meshSize;
    robot.mouseWheel(1);
    frames(3);
    // Each wheel notch adds 2 to meshSize; 30 notches either way end at 20 and 1.
    assertEquals(size + 2, sketch.meshSize);
    assertEquals(size + 2, sketch.zoomSlider.getValue(), 0);
    robot.mouseWheel(30);
    frames(3);
    assertEquals(20, sketch.meshSize);
    robot.mouseWheel(-30);
    frames(3);
    assertEquals(1, sketch.meshSize);
    assertEquals(1, sketch.zoomSlider.getValue(), 0);
    // Integer math gives x = 25 + 71 = 96, about 9/19 along the track, which lands on 10; the
    // height is then 10 x 10.
    click(25 + 150 * 9 / 19, 437);
    assertEquals(10, sketch.meshSize);
    assertEquals(10 * 10, height(0, 0), 0.001);
  }

  @Test
  public void dExtrusion() throws Exception {
    // 40.5 mm under the pointer: the slider keeps whole mm.
    click(25 + 150 * 40 / 80 + 1, 292);
    // x = 25 + 75 + 1 = 101, one pixel past the middle.
    assertEquals(41, sketch.extru, 0);
    assertEquals(41 * sketch.meshSize, height(0, 0), 0.001);
  }

  @Test
  public void eModelSize() throws Exception {
    // x 100, the middle of the width slider, sets 50, and the length follows to 25, keeping
    // 160:80. Then 30% along the length slider sets 30 and pulls the width to 60.
    click(25 + 150 / 2, 317);
    assertEquals(50, sketch.xsize.getValue(), 0);
    assertEquals(25, sketch.ysize.getValue(), 0.001);
    click(25 + 150 * 30 / 100, 342);
    assertEquals(30, sketch.ysize.getValue(), 0);
    assertEquals(60, sketch.xsize.getValue(), 0.001);
  }

  @Test
  public void fInversion() throws Exception {
    float top = sketch.extru * sketch.meshSize;
    click(32, 372);
    assertTrue(sketch.inverse);
    assertEquals(0, height(0, 0), 0.001);
    // Inverted, the black corner drops to 0 and white (120, 40) rises to the top, within top/100.
    assertEquals(top, height(120, 40), top / 100);
    click(32, 372);
    assertFalse(sketch.inverse);
    assertEquals(top, height(0, 0), 0.001);
  }

  @Test
  public void gBorder() throws Exception {
    float top = sketch.extru * sketch.meshSize;
    click(82, 372);
    // The border blackens the right column and bottom row, raising the edge point (159, 40) to
    // full height; a second click restores it.
    assertEquals(0, sketch.brightness(sketch.img.get(159, 40)), 0);
    assertEquals(0, sketch.brightness(sketch.img.get(100, 79)), 0);
    assertTrue(sketch.brightness(sketch.img.get(120, 40)) > 250);
    assertEquals(top, height(159, 40), 0.001);
    click(82, 372);
    assertTrue(sketch.brightness(sketch.img.get(159, 40)) > 250);
    assertEquals(0, height(159, 40), top / 100);
  }

  @Test
  public void hGrid() throws Exception {
    // The toggle starts off while the grid is shown, so the first click leaves it shown.
    click(32, 467);
    assertTrue(sketch.showGrid);
    int shown = lit(200, 0, 1080, 1024);
    click(32, 467);
    assertFalse(sketch.showGrid);
    assertTrue(lit(200, 0, 1080, 1024) < shown);
    click(32, 467);
    assertTrue(sketch.showGrid);
  }

  @Test
  public void iExportStl() throws Exception {
    int size = sketch.meshSize;
    click(32, 547);
    // Waits up to 100 frames for an .stl file, then three more frames before reading it.
    for (int i = 0; i < 100 && folder.list((dir, name) -> name.endsWith(".stl")).length == 0; i++) frames(1);
    frames(3);
    String[] written = folder.list((dir, name) -> name.endsWith(".stl"));
    assertEquals(1, written.length);
    assertTrue(written[0].matches("example\\.png_\\d+_\\d+_\\d+\\.stl"));
    assertEquals(0, sketch.rotX, 0);
    assertEquals(0, sketch.rotY, 0);
    assertEquals(size, sketch.meshSize);
    ByteBuffer stl = ByteBuffer.wrap(Files.readAllBytes(new File(folder, written[0]).toPath())).order(ByteOrder.LITTLE_ENDIAN);
    int count = stl.getInt(80);
    // 160x80 points make 159 x 79 cells of two triangles each: 25122.
    assertEquals(2 * 159 * 79, count);
    // 80-byte header, 4-byte count, then 50 bytes per triangle: 12 floats and a 2-byte attribute.
    assertEquals(84 + 50 * count, stl.capacity());
    float minX = Float.MAX_VALUE, maxX = -minX, minZ = minX, maxZ = -minX;
    double corners = 0, sumX = 0, sumZ = 0, sumXZ = 0;
    // Skips each record's 12-byte normal, then reads x at +0 and z at +8 of each 12-byte corner.
    for (int at = 84 + 12; at < stl.capacity(); at += 50) {
      for (int corner = 0; corner < 36; corner += 12) {
        float x = stl.getFloat(at + corner), z = stl.getFloat(at + corner + 8);
        minX = Math.min(minX, x);
        maxX = Math.max(maxX, x);
        minZ = Math.min(minZ, z);
        maxZ = Math.max(maxZ, z);
        corners++;
        sumX += x;
        sumZ += z;
        sumXZ += x * z;
      }
    }
    assertEquals(159 / sketch.ratio, maxX - minX, 0.01);
    // Resizing leaves the picture's white at 254 of 255.
    assertEquals(sketch.extru, maxZ - minZ, 0.2);
    // The black (tall) left half of the picture stands on the right in the file.
    assertTrue(sumXZ / corners > sumX / corners * sumZ / corners);
  }

  @Test
  public void jPictureList() throws Exception {
    Set<String> listed = new HashSet<String>();
    for (int row = 0; row < 2; row++) {
      choose(row);
      listed.add(sketch.filename);
      if (sketch.filename.equals("two.jpeg")) {
        assertEquals(80, sketch.resX);
        assertEquals(160, sketch.resY);
        // The width stays as set; the length follows the new picture's proportions.
        assertEquals(60, sketch.xsize.getValue(), 0.001);
        assertEquals(120, sketch.ysize.getValue(), 0.001);
      }
    }
    assertEquals(Set.of("example.png", "two.jpeg"), listed);
    // notes.txt and x.PNG are not listed: there is no third row.
    String chosen = sketch.filename;
    choose(2);
    assertEquals(chosen, sketch.filename);
    // That click was below the items, so the list is still open; the bar closes it.
    click(100, 127);
  }

  @Test
  public void kLostPicture() throws Exception {
    // Deleted while still listed, so choosing it must fail while frames go on.
    new File(folder, "data/two.jpeg").delete();
    for (int row = 0; row < 2; row++) {
      choose(row);
      if (sketch.filename.equals("two.jpeg")) break;
    }
    assertEquals("two.jpeg", sketch.filename);
    assertFalse(sketch.preloaded);
    int drawn = sketch.frameCount;
    frames(3);
    assertTrue("frames", sketch.frameCount > drawn);
    // Choosing rows until a picture loads must end on example.png again.
    for (int row = 0; row < 2 && !sketch.preloaded; row++) {
      choose(row);
    }
    assertEquals("example.png", sketch.filename);
    assertTrue(sketch.preloaded);
    assertEquals(160, sketch.resX);
  }
}
