// Stand-in for controlP5's controls: a toggle, or a bang when it is no toggle. A control calls the
// sketch when its value is set, unless that happens during its own call.
package controlP5;

import processing.core.PApplet;

public class Controller {

  ControlP5 controlP5;
  String name;
  float value;
  int x, y, w, h;
  boolean toggle, calling;

  Controller(ControlP5 controlP5, String name, float value, int x, int y, int w, int h, boolean toggle) {
    this.controlP5 = controlP5;
    this.name = name;
    this.value = value;
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
    this.toggle = toggle;
  }

  public void setValue(float value) {
    this.value = value;
    if (calling) return;
    calling = true;
    controlP5.broadcast(this);
    calling = false;
  }

  public float getValue() {
    return value;
  }

  boolean inside(int mouseX, int mouseY) {
    return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
  }

  void press(int mouseX, int mouseY) {
    setValue(toggle ? 1 - value : value);
  }

  void drag(int mouseX, int mouseY) {
  }

  void draw(PApplet sketch) {
    sketch.stroke(255);
    sketch.fill(value > 0 ? 220 : 60);
    sketch.rect(x, y, w, h);
    sketch.fill(255);
    sketch.text(name, x, y + h + 14);
  }
}
