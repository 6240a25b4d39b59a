// Stand-in for controlP5's slider: the pointer's x across its width sets its value within min..max,
// on the steps between its tick marks when it has any.
package controlP5;

import processing.core.PApplet;

public class Slider extends Controller {

  float min, max;
  int ticks;
  String label;

  Slider(ControlP5 controlP5, String name, float min, float max, float value, int x, int y, int w, int h) {
    super(controlP5, name, value, x, y, w, h, false);
    this.min = min;
    this.max = max;
    label = name;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setNumberOfTickMarks(int ticks) {
    this.ticks = ticks;
  }

  void press(int mouseX, int mouseY) {
    drag(mouseX, mouseY);
  }

  void drag(int mouseX, int mouseY) {
    float value = PApplet.constrain(PApplet.map(mouseX, x, x + w, min, max), min, max);
    if (ticks > 1) {
      float step = (max - min) / (ticks - 1);
      value = min + Math.round((value - min) / step) * step;
    }
    setValue(value);
  }

  void draw(PApplet sketch) {
    sketch.noStroke();
    sketch.fill(40);
    sketch.rect(x, y, w, h);
    sketch.fill(0, 110, 200);
    sketch.rect(x, y, (value - min) / (max - min) * w, h);
    sketch.fill(255);
    sketch.text(PApplet.nf(value, 0, 1), x + 3, y + h - 3);
    sketch.text(label, x + w + 5, y + h - 3);
  }
}
