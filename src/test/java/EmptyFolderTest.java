/*
 * Starts the sketch in a fresh folder with no data folder and checks that it still draws frames
 * and its controls.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EmptyFolderTest {

  @Test
  public void startsWithoutDataFolder() throws Exception {
    image2slt1_1 sketch = SketchTest.start(false);
    SketchTest.frames(10);
    assertFalse(sketch.preloaded);
    assertTrue(sketch.frameCount >= 15);
    assertTrue("controls and HUD", SketchTest.lit(0, 80, 200, 500) > 1000);
  }
}
