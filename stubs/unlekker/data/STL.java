// Stand-in for the unlekker library's STL writer: a raw 3D recorder that keeps the triangles that
// Processing hands it between beginRaw and endRaw, and then writes them to its path as a binary STL
// file.
package unlekker.data;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import processing.core.PGraphics;
import processing.core.PVector;

public class STL extends PGraphics {

  ArrayList<PVector> corners = new ArrayList<PVector>();
  boolean triangles;

  public boolean is3D() {
    return true;
  }

  // Processing hands on stroke lines too; an STL file holds triangles only.
  public void beginShape(int kind) {
    triangles = kind == TRIANGLES;
  }

  public void vertex(float x, float y, float z) {
    if (triangles) corners.add(new PVector(x, y, z));
  }

  public void endDraw() {
    int count = corners.size() / 3;
    ByteBuffer out = ByteBuffer.allocate(84 + 50 * count).order(ByteOrder.LITTLE_ENDIAN);
    out.position(80);
    out.putInt(count);
    for (int i = 0; i < count * 3; i += 3) {
      PVector a = corners.get(i), b = corners.get(i + 1), c = corners.get(i + 2);
      PVector normal = PVector.sub(b, a).cross(PVector.sub(c, a));
      normal.normalize();
      for (PVector v : new PVector[] { normal, a, b, c }) out.putFloat(v.x).putFloat(v.y).putFloat(v.z);
      out.putShort((short) 0);
    }
    try {
      FileOutputStream file = new FileOutputStream(path);
      file.write(out.array());
      file.close();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
